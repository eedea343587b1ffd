/*
 * Retrofit 1 endpoints for fetching survey questions, posting answers, submitting a survey id and
 * binding a device. Every endpoint except the parameterless question fetch sends an Authorization
 * header and a JSON content type. Methods that declare a return type run synchronously on the
 * calling thread. postSurveyId instead takes a Callback, returns at once and reports its result
 * asynchronously.
 */
package com.velnovel.android.mdm.client.common.survey.rest.service;

import com.velnovel.android.mdm.client.common.survey.rest.model.post.AnswerPostData;
import com.velnovel.android.mdm.client.common.survey.rest.model.post.BindDevicePostData;
import com.velnovel.android.mdm.client.common.survey.rest.model.post.SurveyIdPostData;
import com.velnovel.android.mdm.client.common.survey.rest.model.response.BaseResponse;
import com.velnovel.android.mdm.client.common.survey.rest.model.response.QuestionResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SurveyApiService
{
   /**
    * Retrofit leaves null query values out of the URL, so callers may pass null for optional
    * parameters such as sid.
    */
   @GET("/survey")
   @Headers({"Content-Type: application/json"})
   public QuestionResponse fetchQuestions(
         @Header("Authorization") String authorization,
         @Query("did") String did,
         @Query("sid") Integer sid,
         @Query("language") String language,
         @Query("sdkBundleId") String sdkBundleId,
         @Query("sdkPublisherId") String sdkPublisherId);

   /**
    * Reads questions from a fixed path with no header or query, so the result does not depend on
    * device or language.
    */
   @GET("/559a4f55a87c332801e885ce")
   public QuestionResponse fetchQuestions();

   @POST("/survey")
   @Headers({"Content-Type: application/json"})
   public BaseResponse postAnswers(
         @Header("Authorization") String authorization,
         @Body AnswerPostData answerPostData,
         @Query("platform") String platform,
         @Query("did") String did);

   /**
    * The survey id travels both in the body and in the sid query; with Callback<Void> the caller
    * learns only success or failure.
    */
   @POST("/survey")
   @Headers({"Content-Type: application/json"})
   public void postSurveyId(
         @Header("Authorization") String authorization,
         @Body SurveyIdPostData surveyIdPostData,
         @Query("did") String did,
         @Query("sid") Integer sid,
         @Query("sdkBundleId") String sdkBundleId,
         @Query("sdkPublisherId") String sdkPublisherId,
         Callback<Void> callback);

   @POST("/device_bind")
   @Headers({"Content-Type: application/json"})
   public BaseResponse bindDevice(
         @Header("Authorization") String authorization,
         @Body BindDevicePostData bindDevicePostData);
}
