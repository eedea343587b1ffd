/*
 * Carries onboarding settings as a Parcelable: a survey ID for new users, one for existing users,
 * and the popup-skip flag. Values come from the constructors or setters and are flattened into a
 * Parcel as three ints, then rebuilt through CREATOR.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class LeanplumConfig implements Parcelable
{
    private int mOnboardingQuestionnaireNewUserSurveyID;
    private int mOnboardingQuestionnaireExistingUserSurveyID;
    private boolean mAppUsageAccessSkipSecondPopup; // If true the second 'app usage access' popup during onboarding is skipped

    /**
     * Both survey IDs default to -1, which showSurveyToExistingUsers treats as no survey, and the
     * popup is not skipped.
     */
    public LeanplumConfig()
    {
        mOnboardingQuestionnaireNewUserSurveyID = -1;
        mOnboardingQuestionnaireExistingUserSurveyID = -1;
        mAppUsageAccessSkipSecondPopup = false;
    }

	public LeanplumConfig(final int onboardingQuestionnaireNewUserSurveyID, final int onboardingQuestionnaireExistingUserSurveyID, final boolean appUsageAccessSkipSecondPopup)
	{
        mOnboardingQuestionnaireNewUserSurveyID = onboardingQuestionnaireNewUserSurveyID;
        mOnboardingQuestionnaireExistingUserSurveyID = onboardingQuestionnaireExistingUserSurveyID;
        mAppUsageAccessSkipSecondPopup = appUsageAccessSkipSecondPopup;
	}
	
	/**
	 * Used by CREATOR; fills the fields by reading them in the order writeToParcel wrote them.
	 */
	public LeanplumConfig(Parcel pParcel)
	{
		readFromParcel(pParcel);
	}

    public boolean getAppUsageAccessSkipSecondPopup() {
        return mAppUsageAccessSkipSecondPopup;
    }

    public void setAppUsageAccessSkipSecondPopup(boolean pSkipSecondPopup) {
        mAppUsageAccessSkipSecondPopup = pSkipSecondPopup;
    }

    public int getOnboardingQuestionnaireNewUserSurveyID() {
        return mOnboardingQuestionnaireNewUserSurveyID;
    }

    public void setOnboardingQuestionnaireNewUserSurveyID(int mOnboardingQuestionnaireNewUserSurveyID) {
        this.mOnboardingQuestionnaireNewUserSurveyID = mOnboardingQuestionnaireNewUserSurveyID;
    }

    public int getOnboardingQuestionnaireExistingUserSurveyID() {
        return mOnboardingQuestionnaireExistingUserSurveyID;
    }

    public void setOnboardingQuestionnaireExistingUserSurveyID(int mOnboardingQuestionnaireExistingUserSurveyID) {
        this.mOnboardingQuestionnaireExistingUserSurveyID = mOnboardingQuestionnaireExistingUserSurveyID;
    }

    /**
     * True only for a positive ID: the -1 default and 0 both give false, while 5 gives true.
     */
    public boolean showSurveyToExistingUsers() {
        return mOnboardingQuestionnaireExistingUserSurveyID > 0;
    }

    /**
     * 0 because only plain ints are written, with no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * This field order is the wire format; readFromParcel must read the same three ints in the
     * same order, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel pDestination, int flags)
    {
        pDestination.writeInt(mOnboardingQuestionnaireNewUserSurveyID);
        pDestination.writeInt(mOnboardingQuestionnaireExistingUserSurveyID);
        // The flag travels as an int, 1 for true and 0 for false; the reader maps only 1 back to
        // true.
        pDestination.writeInt(mAppUsageAccessSkipSecondPopup ? 1 : 0);
    }

    // This is where you read the values you wrote in the writeToParcel() method

    private void readFromParcel(Parcel pSource)
    {
        mOnboardingQuestionnaireNewUserSurveyID = pSource.readInt();
        mOnboardingQuestionnaireExistingUserSurveyID = pSource.readInt();
        mAppUsageAccessSkipSecondPopup = pSource.readInt() == 1;
    }
    
    /**
     * Lets Android rebuild instances from a Parcel; createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<LeanplumConfig> CREATOR = new Parcelable.Creator<LeanplumConfig>()
    {

        @Override
        public LeanplumConfig createFromParcel(Parcel pParcel)
        {
            return new LeanplumConfig(pParcel);
        }

        @Override
        public LeanplumConfig[] newArray(int size)
        {
            return new LeanplumConfig[size];
        }

    };

    
}
