package com.velnovel.android.mdm.service.entities;

import java.util.List;

/**
 * Plain holder with no checks: nothing ties mContentType to which fields are set, so callers must
 * not assume a field is non-null from the content type alone. Object fields stay null until their
 * setter runs.
 */
public class UsageResponse
{
    private String                  mGuid;                  //!< Unique identifier of the response.
    private UsageResponseTypeEnum   mContentType;           //!< Type of usage returned in this response.
    private UsageFilterEnum         mFilterType;            //!< Type of filter requested for the request.
    private BucketedUsage           mUsage;                 //!< Bucketed device usage.
    /**
     * Defaults to 0 when never set, so 0 alone does not show that usage was measured as zero.
     */
    private long                    mTotalUsage;            //!< Total device usage.
    private BucketedAppUsage        mAppUsage;              //!< Bucketed application usage.
    private UsageCategoryEnum       mUsageCategory;         //!< Usage category of the request.
    private List<Usage>             mRawUsage;              //!< List of raw usages.
    private VelraNexDevice        mDevice;                //!< The requested device.
    private List<Usage>             mLocationUsage;         //!< Data usage per location.


    /**
     * Retrieves the app usage data
     */
    public BucketedAppUsage getAppUsage() {
        return mAppUsage;
    }

    /**
     * Retrieves the content type
     */
    public UsageResponseTypeEnum getContentType() {
        return mContentType;
    }

    /**
     * Retrieves the device information
     */
    public VelraNexDevice getDevice() {
        return mDevice;
    }

    /**
     * Retrieves the filter type
     */
    public UsageFilterEnum getFilterType() {
        return mFilterType;
    }

    /**
     * Retrieves the guid
     */
    public String getGuid() {
        return mGuid;
    }

    /**
     * Retrieves the location-based usage data
     */
    public List<Usage> getLocationUsage() {
        // Returns the stored list itself, so changes made through it are seen by every holder of
        // this response.
        return mLocationUsage;
    }

    /**
     * Retrieves the total usage data
     */
    public long getTotalUsage() {
        return mTotalUsage;
    }

    /**
     * Retrieves the usage data
     */
    public BucketedUsage getUsage() {
        return mUsage;
    }

    /**
     * Retrieves the usage category
     */
    public UsageCategoryEnum getUsageCategory() {
        return mUsageCategory;
    }

    /**
     * Sets the app usage data
     */
    public void setAppUsage(BucketedAppUsage usage) {
        mAppUsage = usage;
    }

    /**
     * Sets the content type
     */
    public void setContentType(UsageResponseTypeEnum responseTypeEnum) {
        mContentType = responseTypeEnum;
    }

    /**
     * Sets the device info
     */
    public void setDevice(VelraNexDevice velraNexDevice) {
        mDevice = velraNexDevice;
    }

    /**
     * Sets the filter type
     */
    public void setFilterType(UsageFilterEnum usageFilterEnum) {
        mFilterType = usageFilterEnum;
    }

    /**
     * Sets the GUID
     */
    public void setGuid(String guid) {
        mGuid = guid;
    }

    /**
     * Sets the location-based usage data
     */
    public void setLocationUsage(List<Usage> usageList) {
        // Keeps the caller's list rather than a copy, so later changes to that list show up here.
        mLocationUsage = usageList;
    }

    /**
     * Sets the total usage data
     */
    public void setTotalUsage(long totalUsage) {
        mTotalUsage = totalUsage;
    }

    /**
     * Sets the usage data
     */
    public void setUsage(BucketedUsage bucketedUsage) {
        mUsage = bucketedUsage;
    }

    /**
     * Sets the usage category data
     */
    public void setUsageCategory(UsageCategoryEnum usageCategoryEnum) {
        mUsageCategory = usageCategoryEnum;
    }
}
