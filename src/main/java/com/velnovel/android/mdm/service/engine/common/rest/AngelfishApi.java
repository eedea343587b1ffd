/*
 * Declares the Retrofit call that the version check sends: one GET to latest_version/ with eleven
 * query parameters filled from an UpdateRequest. It returns a Call that the caller enqueues to get
 * an UpdateResponse.
 */
package com.velnovel.android.mdm.service.engine.common.rest;

import android.support.annotation.Keep;

import com.velnovel.android.mdm.service.engine.manager.angelFish.checkForUpdate.Entities.UpdateResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Kept from shrinking because Retrofit reads this interface's annotations by reflection at
 * runtime.
 */
@Keep
public interface AngelfishApi{
    /**
     * Relative path, resolved against the Retrofit base URL. A null argument drops its query
     * parameter from the request.
     */
    @GET("latest_version/")
    Call<UpdateResponse> checkVersion(@Query("default_installer_package") String defaultInstallerPackage,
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
