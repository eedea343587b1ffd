/*
 * Plain usage sample holding ingress and egress counters, a weekday, an hour and an mcc string.
 * Each sample is keyed either by app package or by phone number id, depending on the constructor.
 * It has no Gson annotations, so any JSON mapping would use the raw field names.
 */
package com.velnovel.android.mdm.common.sdk.entities.planRecommender;

public class RecommenderUsage {

    private long mIngress;
    private long mEgress;
    private int mWeekday;
    private int mHour;
    private String mAppPackage;
    private String mMcc;
    private int mPhoneNumberId;

    /**
     * Leaves every field at its default: zero counters and ids, and null strings.
     */
    public RecommenderUsage() {}

    /**
     * Parameter order is egress before ingress, the reverse of the field order, so swapped
     * arguments silently mix up the two directions. This form leaves mAppPackage null.
     */
    public RecommenderUsage(long egress, long ingress, String mcc, int phoneNumberId, int weekday, int hour) {
        mIngress = ingress;
        mEgress = egress;
        mWeekday = weekday;
        mHour = hour;
        mMcc = mcc;
        mPhoneNumberId = phoneNumberId;
    }

    /**
     * App-keyed form, which leaves mPhoneNumberId at 0. Both constructors share their other
     * argument types, so the fourth argument's type, int or String, selects which one runs.
     */
    public RecommenderUsage(long egress, long ingress, String mcc, String appPackage, int weekday, int hour) {
        mIngress = ingress;
        mEgress = egress;
        mWeekday = weekday;
        mHour = hour;
        mAppPackage = appPackage;
        mMcc = mcc;
    }

    public long getIngress() {
        return mIngress;
    }

    public long getEgress() {
        return mEgress;
    }

    public int getWeekday() {
        return mWeekday;
    }

    public int getHour() {
        return mHour;
    }

    public String getAppPackage() {
        return mAppPackage;
    }

    public String getMcc() {
        return mMcc;
    }

    public int getPhoneNumberId() {
        return mPhoneNumberId;
    }

    public void setIngress(long ingress) {
        mIngress = ingress;
    }

    public void setEgress(long egress) {
        mEgress = egress;
    }

    public void setWeekday(int weekday) {
        mWeekday = weekday;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public void setAppPackage(String appPackage) {
        mAppPackage = appPackage;
    }

    public void setMcc(String mcc) {
        mMcc = mcc;
    }

    public void setPhoneNumberId(int phoneNumberId) {
        this.mPhoneNumberId = phoneNumberId;
    }

}
