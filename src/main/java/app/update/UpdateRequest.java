/*
 * Carries the device and app details of a latest-version check. Gson maps each field to the
 * snake_case key in its @SerializedName, and those keys match the query names in
 * VersionApi.fetchLatestVersion.
 */
package app.update;

import com.google.gson.annotations.SerializedName;

public final class UpdateRequest {

    /**
     * Null until set; Gson by default leaves null strings out when it serializes.
     */
    @SerializedName("default_installer_package")
    private String defaultInstallerPackage;

    @SerializedName("os_version")
    private String osVersion;

    @SerializedName("mdm_version")
    private String mdmVersion;

    @SerializedName("mdm_package")
    private String mdmPackage;

    @SerializedName("installer_package")
    private String installerPackage;

    /**
     * Mobile country and network code pairs, one for the SIM and one for the operator, held as
     * strings so they keep any leading zeros.
     */
    @SerializedName("sim_mcc")
    private String simMcc;

    @SerializedName("sim_mnc")
    private String simMnc;

    @SerializedName("operator_mcc")
    private String operatorMcc;

    @SerializedName("operator_mnc")
    private String operatorMnc;

    @SerializedName("guid")
    private String guid;

    /**
     * A primitive, so it is false when never set or missing from the JSON; toString prints it
     * without quotes.
     */
    @SerializedName("is_installer_package_present")
    private boolean installerPackagePresent;

    public final String getDefaultInstallerPackage() {
        return defaultInstallerPackage;
    }

    public final String getGuid() {
        return guid;
    }

    public final String getInstallerPackage() {
        return installerPackage;
    }

    public final boolean isInstallerPackagePresent() {
        return installerPackagePresent;
    }

    public final String getMdmPackage() {
        return mdmPackage;
    }

    public final String getMdmVersion() {
        return mdmVersion;
    }

    public final String getOperatorMcc() {
        return operatorMcc;
    }

    public final String getOperatorMnc() {
        return operatorMnc;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final String getSimMcc() {
        return simMcc;
    }

    public final String getSimMnc() {
        return simMnc;
    }

    public final void setDefaultInstallerPackage(String defaultInstallerPackage) {
        this.defaultInstallerPackage = defaultInstallerPackage;
    }

    public final void setGuid(String guid) {
        this.guid = guid;
    }

    public final void setInstallerPackage(String installerPackage) {
        this.installerPackage = installerPackage;
    }

    public final void setInstallerPackagePresent(boolean installerPackagePresent) {
        this.installerPackagePresent = installerPackagePresent;
    }

    public final void setMdmPackage(String mdmPackage) {
        this.mdmPackage = mdmPackage;
    }

    public final void setMdmVersion(String mdmVersion) {
        this.mdmVersion = mdmVersion;
    }

    public final void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    @Override
    public final String toString() {
        // Labels use m-prefixed names rather than the JSON keys, and the output includes the guid.
        return "UpdateRequest{" +
                "mDefaultInstallerPackage='" + defaultInstallerPackage + '\'' +
                ", mOsVersion='" + osVersion + '\'' +
                ", mMdmVersion='" + mdmVersion + '\'' +
                ", mMdmPackage='" + mdmPackage + '\'' +
                ", mInstallerPackage='" + installerPackage + '\'' +
                ", mSimMcc='" + simMcc + '\'' +
                ", mSimMnc='" + simMnc + '\'' +
                ", mOperatorMcc='" + operatorMcc + '\'' +
                ", mOperatorMnc='" + operatorMnc + '\'' +
                ", mGuid='" + guid + '\'' +
                ", mIsInstallerPackagePresent=" + installerPackagePresent +
                '}';
    }
}
