/*
 * Lists the reasons the app records for a check-in and lets a reason cross process boundaries as a
 * Parcelable. A value is written as its ordinal int and rebuilt by indexing values() with that
 * int, so each constant's position is its form in the parcel.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Enum constants are singletons, so the receiving side gets back the same constant object rather
 * than a copy.
 */
public enum CheckInReasonEnum implements Parcelable
{
    /* Order must match exactly; values are parceled by ordinal */

    /* 0 */ NewPreLoad,
    /* 1 */ NewInstall,
    /* 2 */ MdmUpdate,
    /* 3 */ OsUpdate,
    /* 4 */ NewSim,
    /* 5 */ SimChange,
    /* 6 */ EnableReporting,
    /* 7 */ DisableReporting,
    /* 8 */ Heartbeat,
    /* 9 */ IosBug,
    /* 10 */ ReferrerInstall,
    /* 11 */ TosAccepted,
    /* 12 */ PlanConfigured24Hours,
    /* 13 */ PlanConfigured3Days,
    /* 14 */ UserReturnedAfter7Days,
    /* 15 */ InstalledForMoreThan28Days,
    /* 16 */ DatabaseRestored,
    /* 17 */ SurveyNotificationDelivered,
    /* 18 */ SurveyOpened,
    /* 19 */ SurveyCompleted,
    /* 20 */ VelraNexConfigured24Hours,
    /* 21 */ VelraNexConfigured3Days,
    /* 22 */ PlanConvertedToVelraNex,
    /* 23 */ StartDateConfigured,
    /* 24 */ DataUsedConfigured,
    /* 25 */ PlanConfigurationFlowCompleted,
    /* 26 */ Day1UserRetention,
    /* 27 */ Day7UserRetention,
    /* 28 */ RoamingPlanConfigured24Hours,
    /* 29 */ RoamingPlanConfigured3Days,
    /* 30 */ MobilePlanConfigurationStarted,
    /* 31 */ SetIndividualPlanTapped,
    /* 32 */ SetVelraNexTapped,
    /* 33 */ JoinVelraNexTapped,
    /* 34 */ MobilePlanLimitConfigured,
    /* 35 */ PrePhoenixAppStatsAttribution,
    /* 36 */ PhoenixAppStatsAttribution,
    /* 37 */ DoYouEnjoyAppPromptOpened,
    /* 38 */ DoYouEnjoyAppYesSelected,
    /* 39 */ DoYouEnjoyAppNoSelected,
    /* 40 */ RateAppYesSelected,
    /* 41 */ RateAppLaterSelected,
    /* 42 */ RateAppNeverSelected,
    /* 43 */ ChineseNewYearNotificationPresented,
    /* 44 */ ChineseNewYearNotificationTapped,
    /* 45 */ ChineseNewYearActivityDisplayed,
    /* 46 */ ChineseNewYearShareButtonTapped,
    /* 47 */ PingCarrierPromptAppears,
    /* 48 */ PingCarrierCtaTapped,
    /* 49 */ MobileZeroRateAppOn,
    /* 50 */ MobileZeroRateAppOff,
    /* 51 */ Day14UserRetention,
    /* 52 */ Day28UserRetention,
    /* 53 */ SurveyLanded,
    /* 54 */ SurveySkipped,
    /* 55 */ ReinstalledOnDevice,
    /* 56 */ EngineStarted,
    /* 57 */ PersistentNotificationOn,
    /* 58 */ PersistentNotificationOff,
    /* 59 */ LocationOn,
    /* 60 */ LocationOff,
    /* 61 */ IOSBackgroundAppRefreshOn,
    /* 62 */ IOSBackgroundAppRefreshOff,
    /* 63 */ IOSDailyAppleWatchPaired,
    /* 64 */ UsageStatsPermissionGranted,
    /* 65 */ PhoneStatePermissionGranted,
    /* 66 */ CoarseLocationPermissionGranted,
    /* 67 */ UsageStatsPermissionNotGranted,
    /* 68 */ PhoneStatePermissionNotGranted,
    /* 69 */ CoarseLocationPermissionNotGranted,
    /* 70 */ ZeroRateTimeSlotSet,
    /* 71 */ HomeScreenWidgetAdded,
    /* 72 */ HomeScreenWidgetRemoved,
    /* 73 */ UsageAccessSettingUnreachable,
    /* 74 */ PlanMatcherScreenLanded,
    /* 75 */ MonthlyCostConfigured,
    /* 76 */ PlanMatcherNotifyOnMatch,
    /* 77 */ PlanDetailsScreenLanded,
    /* 78 */ CarrierWebsiteLinkTapped,
    /* 79 */ MoreThan10PercentSavings,
    /* 80 */ MoreThan20PercentSavings,
    /* 81 */ CAPIConnected,
    /* 82 */ LDAFixedIncentiveTapped,
    /* 83 */ LDAChanceIncentiveTapped,
    /* 84 */ LDADailyCheckinIncentiveTapped,
    /* 85 */ HasUsedPlanMatcher,
    /* 86 */ PlanMatcherWelcomeScreenLanded,
    /* 87 */ OnBoardingCompleted,
    /* 88 */ DataBufferRedeemSuccess,
    /* 89 */ DataBufferFortuneWheelTapped,
    /* 90 */ NetworkStatsAttribution,
    /* 91 */ UAPRequestSkippedOrCanceled,
    /* 92 */ NetworkStatsAttributionException,
    /* 93 */ EnableUAPSelected,
    /* 94 */ UAPContinueSelected,
    /* 95 */ AstroOnBoardingDoneSelected,
    /* 96 */ AstroAcceptToSScreenShown,
    /* 97 */ AstroReacceptToSScreenShown;


    /**
     * Required by Parcelable for reading values back out of a parcel.
     */
    public static final Parcelable.Creator<CheckInReasonEnum> CREATOR = new Parcelable.Creator<CheckInReasonEnum>()
     {
         @Override
         public CheckInReasonEnum createFromParcel(Parcel in)
         {
             // Maps the int back by position: 8 gives Heartbeat and 97 gives
             // AstroReacceptToSScreenShown. Any int below 0 or above 97 throws an
             // ArrayIndexOutOfBoundsException, and values() builds a fresh array on each call.
             return CheckInReasonEnum.values()[in.readInt()];
         }

         @Override
         public CheckInReasonEnum[] newArray(int size) { return new CheckInReasonEnum[size]; }
     };

     /**
      * Returns 0 because the parcel holds only an int and no file descriptors.
      */
     @Override
     public final int describeContents() { return 0; }

     /**
      * Writes only the ordinal, so inserting or moving a constant changes the number written for
      * every constant after it. A parcel written under the earlier order would then decode to a
      * different reason, so new reasons belong after the last constant.
      */
     @Override
     public final void writeToParcel(Parcel dest, int flags) { dest.writeInt(ordinal()); }
}
