/*
 * Gson model of one plan offer. It holds carrier and contact strings, a billing interval, a
 * currency and fees, and the nested Data, Voice and Text sections, which Gson fills from their own
 * JSON objects. Gson maps JSON keys to the annotated fields directly, so getter and setter names
 * such as isRecurring or getDeviceCount have no effect on parsing. A primitive field whose key is
 * absent stays 0, 0.0 or false, so a missing fee is indistinguishable from a zero fee.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

import com.google.gson.annotations.SerializedName;

public class Plan {

    @SerializedName("carrier")
    private String mCarrier;

    @SerializedName("carrier_logo")
    private String mCarrierLogo;

    @SerializedName("plan_name")
    private String mPlanName;

    @SerializedName("plan_url")
    private String mPlanUrl;

    @SerializedName("phone_number")
    private String mPhoneNumber;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("interface_type")
    private String mInterfaceType;

    @SerializedName("interval_type")
    private String mIntervalType;

    /**
     * Counts units of mIntervalType; the pair describes the billing period together, for example
     * an interval type string with a count of 3.
     */
    @SerializedName("interval_count")
    private int mIntervalCount;

    @SerializedName("is_recurring")
    private boolean mIsRecurring;

    @SerializedName("currency")
    private String mCurrency;

    /**
     * Fees are float, so amounts such as 19.99 are stored as the nearest binary value and print as
     * 19.99 only because Float.toString rounds back.
     */
    @SerializedName("fee")
    private float mFee;

    @SerializedName("notes")
    private String mNotes;

    /**
     * Null when the JSON has no "data" object; callers must check before reading its fields.
     */
    @SerializedName("data")
    private Data mData;

    @SerializedName("voice")
    private Voice mVoice;

    @SerializedName("text")
    private Text mText;

    /**
     * Primitive, so an absent "shared" key reads as false.
     */
    @SerializedName("shared")
    private boolean mShared;

    @SerializedName("activation_fee")
    private float mActivationFee;

    @SerializedName("upgrade_fee")
    private float mUpgradeFee;

    /**
     * The JSON key shared_line_count is exposed in Java as mDeviceCount, getDeviceCount and
     * setDeviceCount. Renaming the field leaves the mapping intact, because the annotation carries
     * the key.
     */
    @SerializedName("shared_line_count")
    private int mDeviceCount;

    public String getCarrier() {
        return mCarrier;
    }

    public void setCarrier(String carrier) {
        this.mCarrier = carrier;
    }

    public String getCarrierLogo() {
        return mCarrierLogo;
    }

    public void setCarrierLogo(String carrierLogo) {
        this.mCarrierLogo = carrierLogo;
    }

    public String getPlanName() {
        return mPlanName;
    }

    public void setPlanName(String planName) {
        this.mPlanName = planName;
    }

    public String getPlanUrl() {
        return mPlanUrl;
    }

    public void setPlanUrl(String planUrl) {
        this.mPlanUrl = planUrl;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getInterfaceType() {
        return mInterfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        this.mInterfaceType = interfaceType;
    }

    public String getIntervalType() {
        return mIntervalType;
    }

    public void setIntervalType(String intervalType) {
        this.mIntervalType = intervalType;
    }

    public int getIntervalCount() {
        return mIntervalCount;
    }

    public void setIntervalCount(int intervalCount) {
        this.mIntervalCount = intervalCount;
    }

    /**
     * Boolean getter uses the is prefix while the setter drops it. Bean-style tools may pair them
     * differently, but Gson reads the field.
     */
    public boolean isRecurring() {
        return mIsRecurring;
    }

    public void setRecurring(boolean recurring) {
        this.mIsRecurring = recurring;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        this.mCurrency = currency;
    }

    public float getFee() {
        return mFee;
    }

    public void setFee(float fee) {
        this.mFee = fee;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
    }

    public Data getData() {
        return mData;
    }

    public void setData(Data data) {
        this.mData = data;
    }

    public Voice getVoice() {
        return mVoice;
    }

    public void setVoice(Voice voice) {
        this.mVoice = voice;
    }

    public Text getText() {
        return mText;
    }

    public void setText(Text text) {
        this.mText = text;
    }

    /**
     * Unlike isRecurring, this boolean getter uses the get prefix.
     */
    public boolean getShared() {
        return mShared;
    }

    public void setShared(boolean shared) {
        this.mShared = shared;
    }

    public float getActivationFee() {
        return mActivationFee;
    }

    public void setActivationFee(float activationFee) {
        this.mActivationFee = activationFee;
    }

    public float getUpgradeFee() {
        return mUpgradeFee;
    }

    public void setUpgradeFee(float upgradeFee) {
        this.mUpgradeFee = upgradeFee;
    }

    public int getDeviceCount() {
        return mDeviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.mDeviceCount = deviceCount;
    }

    @Override
    public String toString() {
        // Nested Data, Voice and Text print through their own toString, and any null section
        // prints as "null". Strings are quoted with single quotes, numbers and booleans are not.
        return "Plan{" + "mCarrier='" + mCarrier + '\'' + ", mCarrierLogo='" + mCarrierLogo + '\'' + ", mPlanName='"
                + mPlanName + '\'' + ", mPlanUrl='" + mPlanUrl + '\'' + ", mPhoneNumber='" + mPhoneNumber + '\''
                + ", mEmail='" + mEmail + '\'' + ", mInterfaceType='" + mInterfaceType + '\'' + ", mIntervalType='"
                + mIntervalType + '\'' + ", mIntervalCount=" + mIntervalCount + ", mIsRecurring=" + mIsRecurring
                + ", mCurrency='" + mCurrency + '\'' + ", mFee=" + mFee + ", mNotes='" + mNotes + '\'' + ", mData="
                + mData + ", mVoice=" + mVoice + ", mText=" + mText + ", mShared=" + mShared + ", mActivationFee="
                + mActivationFee + ", mUpgradeFee=" + mUpgradeFee + ", mDeviceCount=" + mDeviceCount + '}';
    }
}
