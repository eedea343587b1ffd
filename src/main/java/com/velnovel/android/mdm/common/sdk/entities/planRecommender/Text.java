/*
 * Text pricing is the Telephony model with no fields of its own; only its toString is added.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

public class Text extends Telephony {

    @Override
    public String toString() {
        // Builds the string straight from the inherited protected fields, so a UsageBucket or list
        // prints through its own toString, and a null prints as null.
        return "Text{" +
                "mLimit=" + mLimit +
                ", mOverageCost=" + mOverageCost +
                ", mPlanCoveredRoaming=" + mPlanCoveredRoaming +
                ", mRoaming=" + mRoaming +
                ", mRoamingDefaultCost=" + mRoamingDefaultCost +
                ", mLongDistance=" + mLongDistance +
                ", mLongDistanceDefaultCost=" + mLongDistanceDefaultCost +
                ", mZeroRatedTimeSlots=" + mZeroRatedTimeSlots +
                ", mFreeNumbers=" + mFreeNumbers +
                ", mRollOverCost=" + mRollOverCost +
                ", mFreeIncomingCost=" + mFreeIncomingCost +
                '}';
    }

}
