/*
 * Carries remotely supplied settings for onboarding surveys, usage-access popups and
 * notifications, and the apps screen, as ints, booleans and one String that other code reads
 * through getters. The int constant groups name the expected values for the popup version, the
 * summary notification style, the survey title, description and button text, and the apps-screen
 * style; no code here checks that a stored value is one of them. Instances come from the no-arg
 * constructor with partial defaults, the twelve-argument constructor, or a Parcel through CREATOR.
 * writeToParcel and readFromParcel walk the same twelve values in the same order, so a new field
 * must go into both at the same position.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Remote config model
 */
public class RemoteConfig implements Parcelable
{
    /*
     * Public Static Members
     */

    public static final int                                USAGE_PERMISSION_POPUP_VERSION_INITIAL = 1;
    /**
     * Value the no-arg constructor assigns to the popup version; 1 names the other known version.
     */
    public static final int                                USAGE_PERMISSION_POPUP_VERSION_COMBINED = 2;

    /**
     * Options for the summary notification style; the no-arg constructor leaves that field at 0,
     * which matches none of them.
     */
    public static final int                                USAGE_PERMISSION_SUMMARY_NOTIFICATION_VARIANT_1 = 1;
    public static final int                                USAGE_PERMISSION_SUMMARY_NOTIFICATION_VARIANT_2 = 2;
    public static final int                                USAGE_PERMISSION_SUMMARY_NOTIFICATION_VARIANT_3 = 3;

    /**
     * The title, description and button-text groups each start at 1, so a stored 0, the value
     * after the no-arg constructor, matches no variant.
     */
    public static final int                                START_SURVEY_TITLE_VARIANT_1 = 1;
    public static final int                                START_SURVEY_TITLE_VARIANT_2 = 2;

    public static final int                                START_SURVEY_DESCRIPTION_VARIANT_1 = 1;
    public static final int                                START_SURVEY_DESCRIPTION_VARIANT_2 = 2;
    public static final int                                START_SURVEY_DESCRIPTION_VARIANT_3 = 3;

    public static final int                                START_SURVEY_BUTTON_TEXT_VARIANT_1 = 1;
    public static final int                                START_SURVEY_BUTTON_TEXT_VARIANT_2 = 2;

    public static final String                             DEFAULT_HOURLY_COLLAPSING_DURATION_VARIANT_1 = "";

    /**
     * Options for mAppsWithoutUsageAccessStyle, which the no-arg constructor also leaves at 0.
     */
    public static final int                                APPS_SCREEN_WITHOUT_USAGE_ACCESS_VARIANT_1 = 1;
    public static final int                                APPS_SCREEN_WITHOUT_USAGE_ACCESS_VARIANT_2 = 2;


    /**
     * Builds instances through the Parcel constructor, which reads every field in writeToParcel
     * order.
     */
    public static final Parcelable.Creator<RemoteConfig>   CREATOR   = new Parcelable.Creator()
    {
        public RemoteConfig createFromParcel(Parcel in)
        {
            return new RemoteConfig(in);
        }

        public RemoteConfig[] newArray(int size)
        {
            return new RemoteConfig[size];
        }
    };

    /*
     * Data Members
     */

    private int                                            mOnboardingQuestionnaireNewUserSurveyID;
    /**
     * Survey IDs count as present only when positive; the -1 set by the no-arg constructor means
     * no survey, as showSurveyToExistingUsers checks.
     */
    private int                                            mOnboardingQuestionnaireExistingUserSurveyID;

    private boolean                                        mAppUsageAccessSkipSecondPopup;
    private int                                            mUsagePermissionPopupVersion;
    private int                                            mUsagePermissionSummaryNotificationStyle;

    private boolean                                        mSuppressUsageAccessPrompt;
    private boolean                                        mSuppressAutoUsageAccessPopup;
    private int                                            mStartSurveyTitleID;
    private int                                            mStartSurveyDescriptionID;
    private int                                            mStartSurveyButtonTextID;

    private int                                            mAppsWithoutUsageAccessStyle;
    /**
     * Null after the no-arg constructor; Parcel writeString and readString carry a null through
     * unchanged.
     */
    private String                                         mDefaultHourlyCollapsingDuration;

    // ------------------------------------------------------------------------------------------------------------------------------------------------------------------ //
    /*
     * Constructor
     */

    public RemoteConfig()
    {
        // Default value for a new user survey
        mOnboardingQuestionnaireNewUserSurveyID = -1;

        // Default value for a existing user survey
        mOnboardingQuestionnaireExistingUserSurveyID = -1;

        // Default value is false
        mAppUsageAccessSkipSecondPopup = false;

        // Default value is 2 for combined popup
        mUsagePermissionPopupVersion = USAGE_PERMISSION_POPUP_VERSION_COMBINED;
    }

    /**
     * Assigns every field straight from its argument with no range checks, so values outside the
     * constant groups are stored as given.
     */
    public RemoteConfig(int newUserSurveyId, int existingUserSurveyId, boolean appUsageAccessSkipSecondPopup,
                        int usagePermissionPopupVersion, int usagePermissionSummaryNotificationStyle, boolean suppressUsageAccessPrompt, boolean suppressAutoUsageAccessPopup,
                        int startSurveyTitleId, int startSurveyDescriptionId, int startSurveyButtonTextId, int appsWithoutUsageAccessStyle, String defaultHourlyCollapsingDuration)
    {
        mOnboardingQuestionnaireNewUserSurveyID = newUserSurveyId;
        mOnboardingQuestionnaireExistingUserSurveyID = existingUserSurveyId;

        mAppUsageAccessSkipSecondPopup = appUsageAccessSkipSecondPopup;
        mUsagePermissionPopupVersion = usagePermissionPopupVersion;
        mUsagePermissionSummaryNotificationStyle = usagePermissionSummaryNotificationStyle;

        mSuppressUsageAccessPrompt = suppressUsageAccessPrompt;
        mSuppressAutoUsageAccessPopup = suppressAutoUsageAccessPopup;
        mStartSurveyTitleID = startSurveyTitleId;
        mStartSurveyDescriptionID = startSurveyDescriptionId;
        mStartSurveyButtonTextID = startSurveyButtonTextId;

        mAppsWithoutUsageAccessStyle = appsWithoutUsageAccessStyle;
        mDefaultHourlyCollapsingDuration = defaultHourlyCollapsingDuration;
    }

    /**
     * readFromParcel overwrites every field, including the String, so no field keeps a Java
     * default here.
     */
    public RemoteConfig(Parcel in)
    {
        readFromParcel(in);
    }

    public boolean isSuppressAutoUsageAccessPopup()
    {
        return mSuppressAutoUsageAccessPopup;
    }

    /**
     * The parameter shares the field's name, so the assignment needs this. to reach the field;
     * without it the parameter would be assigned to itself.
     */
    public void setSuppressAutoUsageAccessPopup(boolean mSuppressAutoUsageAccessPopup)
    {
        this.mSuppressAutoUsageAccessPopup = mSuppressAutoUsageAccessPopup;
    }

    public int getUsagePermissionPopupVersion()
    {
        return mUsagePermissionPopupVersion;
    }

    public void setUsagePermissionPopupVersion(int mUsagePermissionPopupVersion)
    {
        this.mUsagePermissionPopupVersion = mUsagePermissionPopupVersion;
    }

    public boolean getAppUsageAccessSkipSecondPopup()
    {
        return mAppUsageAccessSkipSecondPopup;
    }

    public void setAppUsageAccessSkipSecondPopup(boolean mAppUsageAccessSkipSecondPopup)
    {
        this.mAppUsageAccessSkipSecondPopup = mAppUsageAccessSkipSecondPopup;
    }

    public int getOnboardingQuestionnaireNewUserSurveyID()
    {
        return mOnboardingQuestionnaireNewUserSurveyID;
    }

    public void setOnboardingQuestionnaireNewUserSurveyID(int mOnboardingQuestionnaireNewUserSurveyID)
    {
        this.mOnboardingQuestionnaireNewUserSurveyID = mOnboardingQuestionnaireNewUserSurveyID;
    }

    public int getOnboardingQuestionnaireExistingUserSurveyID()
    {
        return mOnboardingQuestionnaireExistingUserSurveyID;
    }

    public void setOnboardingQuestionnaireExistingUserSurveyID(int mOnboardingQuestionnaireExistingUserSurveyID)
    {
        this.mOnboardingQuestionnaireExistingUserSurveyID = mOnboardingQuestionnaireExistingUserSurveyID;
    }

    /**
     * True only for an ID above zero: the default -1 and 0 both give false, while 7 gives true.
     * The new-user ID has no such helper here.
     */
    public boolean showSurveyToExistingUsers()
    {
        return (mOnboardingQuestionnaireExistingUserSurveyID > 0);
    }

    public int getUsagePermissionSummaryNotificationStyle()
    {
        return mUsagePermissionSummaryNotificationStyle;
    }

    public void setUsagePermissionSummaryNotificationStyle(int mUsagePermissionSummaryNotificationStyle)
    {
        this.mUsagePermissionSummaryNotificationStyle = mUsagePermissionSummaryNotificationStyle;
    }

    public boolean getSuppressUsageAccessPrompt()
    {
        return mSuppressUsageAccessPrompt;
    }

    public void setSuppressUsageAccessPrompt(boolean mSuppressUsageAccessPrompt)
    {
        this.mSuppressUsageAccessPrompt = mSuppressUsageAccessPrompt;
    }

    public int getStartSurveyButtonTextID()
    {
        return mStartSurveyButtonTextID;
    }

    public void setStartSurveyButtonTextID(int mStartSurveyButtonTextID)
    {
        this.mStartSurveyButtonTextID = mStartSurveyButtonTextID;
    }

    public int getStartSurveyDescriptionID()
    {
        return mStartSurveyDescriptionID;
    }

    public void setStartSurveyDescriptionID(int mStartSurveyDescriptionID)
    {
        this.mStartSurveyDescriptionID = mStartSurveyDescriptionID;
    }

    public int getStartSurveyTitleID()
    {
        return mStartSurveyTitleID;
    }

    public void setStartSurveyTitleID(int mStartSurveyTitleID)
    {
        this.mStartSurveyTitleID = mStartSurveyTitleID;
    }

    public int getAppsWithoutUsageAccessStyle()
    {
        return mAppsWithoutUsageAccessStyle;
    }

    public void setAppsWithoutUsageAccessStyle(int appsWithoutUsageAccessStyle)
    {
        mAppsWithoutUsageAccessStyle = appsWithoutUsageAccessStyle;
    }

    public String getDefaultHourlyCollapsingDuration()
    {
        return mDefaultHourlyCollapsingDuration;
    }

    public void setDefaultHourlyCollapsingDuration(String value)
    {
        mDefaultHourlyCollapsingDuration = value;
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------------------------ //
    /*
     * Parcelable Implementation
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(mOnboardingQuestionnaireNewUserSurveyID);
        out.writeInt(mOnboardingQuestionnaireExistingUserSurveyID);

        // Booleans travel as ints, 1 for true and 0 for false, and readFromParcel treats only 1 as
        // true, so true writes 1 and reads back as true.
        out.writeInt(mAppUsageAccessSkipSecondPopup ? 1 : 0);
        out.writeInt(mUsagePermissionPopupVersion);
        out.writeInt(mUsagePermissionSummaryNotificationStyle);

        out.writeInt(mSuppressUsageAccessPrompt ? 1 : 0);
        out.writeInt(mSuppressAutoUsageAccessPopup ? 1 : 0);

        out.writeInt(mStartSurveyTitleID);
        out.writeInt(mStartSurveyDescriptionID);
        out.writeInt(mStartSurveyButtonTextID);

        out.writeInt(mAppsWithoutUsageAccessStyle);
        // Written last, so readFromParcel must read it last; inserting a new field before it
        // shifts every later read.
        out.writeString(mDefaultHourlyCollapsingDuration);
    }

    /**
     * Reads the twelve values in exactly the order writeToParcel wrote them; any mismatch puts
     * values into the wrong fields without an error.
     */
    private void readFromParcel(Parcel in)
    {
        mOnboardingQuestionnaireNewUserSurveyID = in.readInt();
        mOnboardingQuestionnaireExistingUserSurveyID = in.readInt();

        // Compared with 1 rather than tested for non-zero, which matches the 1/0 encoding used by
        // writeToParcel.
        mAppUsageAccessSkipSecondPopup = (in.readInt() == 1);
        mUsagePermissionPopupVersion = in.readInt();
        mUsagePermissionSummaryNotificationStyle = in.readInt();

        mSuppressUsageAccessPrompt = (in.readInt() == 1);
        mSuppressAutoUsageAccessPopup = (in.readInt() == 1);

        mStartSurveyTitleID = in.readInt();
        mStartSurveyDescriptionID = in.readInt();
        mStartSurveyButtonTextID = in.readInt();

        mAppsWithoutUsageAccessStyle = in.readInt();
        mDefaultHourlyCollapsingDuration = in.readString();
    }
}
