/*
 * Retrofit interface that requests the latest app version with one GET. Its query string carries
 * package, installer, OS, SIM and operator details, and the response is parsed into LatestVersion.
 */
package com.lorsatia.appsupport.versionCheck;

import com.sdk.support.version.LatestVersion;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AngelfishApi {
    /**
     * Retrofit leaves out any query parameter passed as null, and it writes the Boolean parameter
     * as true or false.
     */
    @GET("api/v1/mdmapp/latest_version/")
    Call<LatestVersion> checkVersion(
            @Query("default_installer_package") String default_installer_package,
            @Query("mdm_version") String mdmVersion,
            @Query("os_version") String osVersion,
            @Query("mdm_package") String packageName,
            @Query("installer_package") String installerPackage,
            @Query("sim_mcc") String sim_mcc,
            @Query("sim_mnc") String sim_mnc,
            @Query("operator_mcc") String operator_mcc,
            @Query("operator_mnc") String operator_mnc,
            @Query("guid") String guid,
            @Query("is_installer_package_present") Boolean isInstallerPackagePresent
    );
}
