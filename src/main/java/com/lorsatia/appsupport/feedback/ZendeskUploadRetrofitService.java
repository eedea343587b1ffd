/*
 * Retrofit interface that POSTs a raw request body to the uploads endpoint, with the file name
 * sent as a query parameter, and returns the unparsed response body.
 */
package com.lorsatia.appsupport.feedback;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ZendeskUploadRetrofitService {

    @POST("api/v2/uploads.json")
    Call<ResponseBody> postUpload(
            @Query("filename") String filename,
            @Body RequestBody body);
}
