/*
 * Voice pricing: the Telephony model plus a billing granularity and five feature costs (caller ID,
 * voice mail, conference calling, call waiting, call forwarding), all read by Gson from snake_case
 * keys. Its implicit no-argument constructor lets Gson instantiate it, so the initializers below
 * set the values that any absent key leaves in place.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

public class Voice extends Telephony {

    /**
     * Defaults to 1, unlike the cost fields, when "billing_granularity" is missing from the JSON.
     */
    @SerializedName(value = "billing_granularity")
    private int mBillingGranularity = 1;

    /**
     * Each of the five feature costs starts at -1, matching mFreeIncomingCost and mRollOverCost
     * inherited from the parents.
     */
    @SerializedName(value = "caller_id_cost")
    private float mCallerIdCost = -1;

    @SerializedName(value = "voice_mail_cost")
    private float mVoiceMailCost = -1;

    @SerializedName(value = "conference_calling_cost")
    private float mConferenceCallingCost = -1;

    @SerializedName(value = "call_waiting_cost")
    private float mCallWaitingCost = -1;

    @SerializedName(value = "call_forwarding_cost")
    private float mCallForwardingCost = -1;

    public int getBillingGranularity() {
        return mBillingGranularity;
    }

    /**
     * Stores any int as given; no range is enforced here.
     */
    public void setBillingGranularity(int mBillingGranularity) {
        this.mBillingGranularity = mBillingGranularity;
    }

    public float getCallerIdCost() {
        return mCallerIdCost;
    }

    public void setCallerIdCost(float mCallerIdCost) {
        this.mCallerIdCost = mCallerIdCost;
    }

    public float getVoiceMailCost() {
        return mVoiceMailCost;
    }

    public void setVoiceMailCost(float mVoiceMailCost) {
        this.mVoiceMailCost = mVoiceMailCost;
    }

    public float getConferenceCallingCost() {
        return mConferenceCallingCost;
    }

    public void setConferenceCallingCost(float mConferenceCallingCost) {
        this.mConferenceCallingCost = mConferenceCallingCost;
    }

    public float getCallWaitingCost() {
        return mCallWaitingCost;
    }

    public void setCallWaitingCost(float mCallWaitingCost) {
        this.mCallWaitingCost = mCallWaitingCost;
    }

    public float getCallForwardingCost() {
        return mCallForwardingCost;
    }

    public void setCallForwardingCost(float mCallForwardingCost) {
        this.mCallForwardingCost = mCallForwardingCost;
    }

    @Override
    public String toString() {
        // Lists every field from Usage, Telephony and this class, reading the parents' fields
        // directly since they are protected; for example a Voice with mLimit 500 and nothing else
        // set starts Voice{mLimit=500, mBillingGranularity=1, mOverageCost=null and prints -1.0
        // for each unset float cost.
        return "Voice{" +
                "mLimit=" + mLimit +
                ", mBillingGranularity=" + mBillingGranularity +
                ", mOverageCost=" + mOverageCost +
                ", mPlanCoveredRoaming=" + mPlanCoveredRoaming +
                ", mRoaming=" + mRoaming +
                ", mRoamingDefaultCost=" + mRoamingDefaultCost +
                ", mPlanCoveredLongDistance=" + mPlanCoveredLongDistance +
                ", mLongDistance=" + mLongDistance +
                ", mLongDistanceDefaultCost=" + mLongDistanceDefaultCost +
                ", mZeroRatedTimeSlots=" + mZeroRatedTimeSlots +
                ", mFreeNumbers=" + mFreeNumbers +
                ", mRollOverCost=" + mRollOverCost +
                ", mCallerIdCost=" + mCallerIdCost +
                ", mVoiceMailCost=" + mVoiceMailCost +
                ", mConferenceCallingCost=" + mConferenceCallingCost +
                ", mCallWaitingCost=" + mCallWaitingCost +
                ", mCallForwardingCost=" + mCallForwardingCost +
                ", mFreeIncomingCost=" + mFreeIncomingCost +
                '}';
    }

}
