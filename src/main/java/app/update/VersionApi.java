/*
 * Declares the Retrofit GET call for the latest-version check: each parameter becomes the query
 * parameter named in its @Query, and the path is resolved against the Retrofit base URL. Retrofit
 * leaves out a query parameter whose value is null, which the boxed Boolean allows for the last
 * one.
 */
package app.update;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VersionApi {

    @GET("api/v1/mdmapp/latest_version/")
    Call<UpdateResponse> fetchLatestVersion(@Query("default_installer_package") String defaultInstallerPackage,
                                           @Query("mdm_version") String mdmVersion,
                                           @Query("os_version") String osVersion,
                                           @Query("mdm_package") String mdmPackage,
                                           @Query("installer_package") String installerPackage,
                                           @Query("sim_mcc") String simMcc,
                                           @Query("sim_mnc") String simMnc,
                                           @Query("operator_mcc") String operatorMcc,
                                           @Query("operator_mnc") String operatorMnc,
                                           @Query("guid") String guid,
                                           @Query("is_installer_package_present") Boolean isInstallerPackagePresent);
}
