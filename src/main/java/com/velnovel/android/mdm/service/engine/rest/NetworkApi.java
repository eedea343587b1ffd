/*
 * Retrofit interface with one GET to the base URL itself, returning the raw response body.
 */
package com.velnovel.android.mdm.service.engine.rest;

import androidx.annotation.Keep;

import retrofit2.Call;

import okhttp3.ResponseBody;

import retrofit2.http.GET;

@Keep
public interface NetworkApi
{
    @GET(".")
    Call<ResponseBody> getPublicWifiUrlTestResponse();
}
