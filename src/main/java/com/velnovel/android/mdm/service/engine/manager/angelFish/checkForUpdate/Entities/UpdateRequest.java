/*
 * Holds the details of an update check as a Gson-mapped object, with each field bound to a
 * snake_case JSON key by its annotation. Callers create it with the empty constructor and fill it
 * through the setters. Gson reads and writes the fields directly, so getter and setter names have
 * no effect on the JSON. This class does not check or require any field.
 */
package com.velnovel.android.mdm.service.engine.manager.angelFish.checkForUpdate.Entities;

import com.google.gson.annotations.SerializedName;

public class UpdateRequest {

    /**
     * The key in the annotation, not the field name, is what appears in the JSON, so renaming the
     * field changes nothing on the wire but editing the string does.
     */
    @SerializedName("default_installer_package")
    private String mDefaultInstallerPackage;

    @SerializedName("os_version")
    private String mOsVersion;

    @SerializedName("mdm_version")
    private String mMdmVersion;

    @SerializedName("mdm_package")
    private String mMdmPackage;

    @SerializedName("installer_package")
    private String mInstallerPackage;

    @SerializedName("sim_mcc")
    private String mSimMcc;

    @SerializedName("sim_mnc")
    private String mSimMnc;

    @SerializedName("operator_mcc")
    private String mOperatorMcc;

    @SerializedName("operator_mnc")
    private String mOperatorMnc;

    @SerializedName("guid")
    private String mGuid;

    /**
     * This field is a primitive, so it defaults to false. Unlike the String fields, which Gson
     * leaves out while they are null under its default settings, it is always written.
     */
    @SerializedName("is_installer_package_present")
    private boolean mIsInstallerPackagePresent;

    /**
     * The empty constructor lets an instance be created and then filled field by field through the
     * setters; it sets no defaults.
     */
    public UpdateRequest() {

    }

    public String getDefaultInstallerPackage() {
        return mDefaultInstallerPackage;
    }

    public void setDefaultInstallerPackage(String defaultInstallerPackage) {
        mDefaultInstallerPackage = defaultInstallerPackage;
    }

    public String getOsVersion() {
        return mOsVersion;
    }

    public void setOsVersion(String versionOs) {
        mOsVersion = versionOs;
    }

    public String getMdmVersion() {
        return mMdmVersion;
    }

    public void setMdmVersion(String mdmVersion) {
        mMdmVersion = mdmVersion;
    }

    public String getInstallerPackage() {
        return mInstallerPackage;
    }

    public void setInstallerPackage(String installerPackage) {
        mInstallerPackage = installerPackage;
    }

    public String getSimMcc() {
        return mSimMcc;
    }

    public void setSimMcc(String simMcc) {
        mSimMcc = simMcc;
    }

    public String getSimMnc() {
        return mSimMnc;
    }

    public void setSimMnc(String simMnc) {
        mSimMnc = simMnc;
    }

    public String getOperatorMcc() {
        return mOperatorMcc;
    }

    public void setOperatorMcc(String operatorMcc) {
        mOperatorMcc = operatorMcc;
    }

    public String getOperatorMnc() {
        return mOperatorMnc;
    }

    public void setOperatorMnc(String operatorMnc) {
        mOperatorMnc = operatorMnc;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    /**
     * The getter uses a get prefix rather than is; because Gson maps fields, this naming does not
     * affect the JSON key.
     */
    public boolean getIsInstallerPackagePresent() {
        return mIsInstallerPackagePresent;
    }

    public void setIsInstallerPackagePresent(boolean installerPackagePresent) {
        mIsInstallerPackagePresent = installerPackagePresent;
    }

    public String getMdmPackage() {
        return mMdmPackage;
    }

    public void setMdmPackage(String mdmPackage) {
        mMdmPackage = mdmPackage;
    }

    /**
     * Prints every field, including the guid, and shows unset Strings as null, for example
     * mSimMcc='null'; the output uses field names, not the JSON form.
     */
    @Override
    public String toString() {
        return "UpdateRequest{" +
                "mDefaultInstallerPackage='" + mDefaultInstallerPackage + '\'' +
                ", mOsVersion='" + mOsVersion + '\'' +
                ", mMdmVersion='" + mMdmVersion + '\'' +
                ", mMdmPackage='" + mMdmPackage + '\'' +
                ", mInstallerPackage='" + mInstallerPackage + '\'' +
                ", mSimMcc='" + mSimMcc + '\'' +
                ", mSimMnc='" + mSimMnc + '\'' +
                ", mOperatorMcc='" + mOperatorMcc + '\'' +
                ", mOperatorMnc='" + mOperatorMnc + '\'' +
                ", mGuid='" + mGuid + '\'' +
                ", mIsInstallerPackagePresent=" + mIsInstallerPackagePresent +
                '}';
    }
}
