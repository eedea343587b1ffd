/*
 * Retrofit interface for the stats, group, user and device endpoints. Retrofit builds the
 * implementation, and each method returns a Call that the caller must execute or enqueue. Paths
 * are relative, so they resolve against the base URL of the Retrofit instance that creates this
 * interface. @Keep stops code shrinking from removing or renaming it, since Retrofit reads it by
 * reflection.
 */
package com.velnovel.android.mdm.service.engine.rest;

import androidx.annotation.Keep;

import java.util.Map;

import retrofit2.Call;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.DELETE;

import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.DeviceRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.GroupResponse;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.StatsResponse;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.StatsReportRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UserRequest;
import com.velnovel.android.mdm.service.engine.manager.velraNex.Entities.UserResponse;

@Keep
public interface NarwhalApi
{
    /**
     * This is the same GET as getStatsDetail. The two calls differ only in the query map the
     * caller supplies.
     */
    @GET("stats")
    Call<StatsResponse> getGroupStatsSummary(@QueryMap Map<String, String> query);

    @GET("stats")
    Call<StatsResponse> getStatsDetail(@QueryMap Map<String, String> query);

    /**
     * The body is serialised by the Retrofit converter configured on the caller's instance, and
     * the response is returned as a raw body.
     */
    @PUT("detail")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<ResponseBody> sendStatReport(@Body StatsReportRequest body);

    @GET("group")
    Call<GroupResponse> getGroup(@QueryMap Map<String, String> query);

    /**
     * Retrofit appends group_pin as a query parameter, and leaves it out when the value is null.
     */
    @GET("group")
    Call<GroupResponse> fetchGroupServerIdWithPin(@Query("group_pin") String groupPin);

    @POST("group")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<GroupResponse> createGroup(@Body GroupRequest body);

    /**
     * The request shape is identical to createGroup; only the GroupRequest contents differ.
     */
    @POST("group")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<GroupResponse> changeGroupPin(@Body GroupRequest body);

    @PUT("group")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<GroupResponse> updateGroup(@Body GroupRequest body);

    /**
     * Both values are sent as URL query parameters, encoded by Retrofit.
     */
    @DELETE("group")
    Call<ResponseBody> deleteGroup(
            @Query("group_id") String groupId,
            @Query("admin_password") String secret);

    @GET("user")
    Call<UserResponse> getUserProfile(@Query("group_id") String groupCode,
                                      @Query("user_id") String userCode);

    @POST("user")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<UserResponse> createUser(@Body UserRequest body);

    /**
     * All three values go in the query string, and none is sent in a body.
     */
    @DELETE("user")
    Call<ResponseBody> deleteUser(
            @Query("group_id") String groupCode,
            @Query("user_id") String userCode,
            @Query("admin_password") String secret);

    @PUT("device")
    @Headers("Content-Type: application/json; charset=utf-8")
    Call<ResponseBody> registerDevice(@Body DeviceRequest body);

    /**
     * The device is identified only by the keys the caller puts in the map.
     */
    @DELETE("device")
    Call<ResponseBody> deleteDevice(@QueryMap Map<String, String> query);
}
