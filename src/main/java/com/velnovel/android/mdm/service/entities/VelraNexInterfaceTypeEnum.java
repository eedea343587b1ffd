/*
 * Maps each interface type to a plan mode type and back: each constant stores its plan mode, and
 * fromPlanModeType picks the inverse with a switch.
 */
package com.velnovel.android.mdm.service.entities;

@SuppressWarnings("javadoc")
public enum VelraNexInterfaceTypeEnum
{
    mobile(PlanModeTypeEnum.Mobile), roaming(PlanModeTypeEnum.Roaming), wifi(PlanModeTypeEnum.Wifi);

    private PlanModeTypeEnum mPlanModeType;

    VelraNexInterfaceTypeEnum(PlanModeTypeEnum planModeType)
    {
        mPlanModeType = planModeType;
    }

    /**
     * Any plan mode other than Roaming or Wifi becomes mobile; a null argument throws
     * NullPointerException from the switch.
     */
    public static VelraNexInterfaceTypeEnum fromPlanModeType(PlanModeTypeEnum planModeType)
    {
        switch (planModeType)
        {
        case Roaming:
            return roaming;
        case Wifi:
            return wifi;
        case Mobile:
        default:
            return mobile;
        }
    }

    public PlanModeTypeEnum toPlanModeType()
    {
        return mPlanModeType;
    }
}
