/*
 * Plan settings mapped by Gson to snake_case keys: an interface type, a usage limit with an
 * adjustment and the date it applies from, an interval type and count, a recurring flag and a
 * start date. Every field has a getter and a setter, so it can be filled from JSON or built in
 * code and serialized. The numeric and boolean fields are primitives, so a missing key reads as 0
 * or false rather than null.
 */
package app.usage.model;

import com.google.gson.annotations.SerializedName;

public class PlanConfig2 {
    @SerializedName("interface_type")
    private String mInterfaceType;

    @SerializedName("usage_limit")
    private long mUsageLimit;

    @SerializedName("usage_limit_adjustment")
    private long mUsageLimitAdjustment;

    /**
     * Kept as a string; nothing here parses or checks the date format.
     */
    @SerializedName("usage_limit_adjustment_date")
    private String mUsageLimitAdjustmentDate;

    @SerializedName("interval_type")
    private String mIntervalType;

    /**
     * Any int is accepted here, including 0 or negative counts, and nothing in this class checks
     * it against mIntervalType.
     */
    @SerializedName("interval_count")
    private int mIntervalCount;

    @SerializedName("is_recurring")
    private boolean mIsRecurring;

    @SerializedName("start_date")
    private String mStartDate;

    public String getInterfaceType() {
        return mInterfaceType;
    }
    public int getIntervalCount() {
        return mIntervalCount;
    }
    public String getIntervalType() {
        return mIntervalType;
    }
    public boolean isRecurring() {
        return mIsRecurring;
    }
    public String getStartDate() {
        return mStartDate;
    }
    public long getUsageLimit() {
        return mUsageLimit;
    }
    public long getUsageLimitAdjustment() {
        return mUsageLimitAdjustment;
    }
    public String getUsageLimitAdjustmentDate() {
        return mUsageLimitAdjustmentDate;
    }
    public void setInterfaceType(String interfaceType) { mInterfaceType = interfaceType; }
    public void setIntervalCount(int intervalCount) {  mIntervalCount = intervalCount;}
    public void setIntervalType(String intervalType) { mIntervalType = intervalType; }
    public void setRecurring(boolean isRecurring) { mIsRecurring = isRecurring; }
    public void setStartDate(String startDate) { mStartDate = startDate; }
    public void setUsageLimit(long usageLimit) { mUsageLimit = usageLimit; }
    public void setUsageLimitAdjustment(long usageLimitAdjustment) { mUsageLimitAdjustment = usageLimitAdjustment; }
    public void setUsageLimitAdjustmentDate(String usageLimitAdjustmentDate) { mUsageLimitAdjustmentDate = usageLimitAdjustmentDate; }

    @Override
    public String toString() {
        // The printed label is PlanConfig rather than the class name, so log lines show that name.
        return "PlanConfig{" +
                "mInterfaceType='" + mInterfaceType + '\'' +
                ", mUsageLimit=" + mUsageLimit +
                ", mUsageLimitAdjustment=" + mUsageLimitAdjustment +
                ", mUsageLimitAdjustmentDate='" + mUsageLimitAdjustmentDate + '\'' +
                ", mIntervalType='" + mIntervalType + '\'' +
                ", mIntervalCount=" + mIntervalCount +
                ", mIsRecurring=" + mIsRecurring +
                ", mStartDate='" + mStartDate + '\'' +
                '}';
    }
}
