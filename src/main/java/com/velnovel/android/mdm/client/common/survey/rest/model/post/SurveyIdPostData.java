/*
 * Gson request body with a survey id and two device identifiers, serialized under short JSON keys.
 */
package com.velnovel.android.mdm.client.common.survey.rest.model.post;

import com.google.gson.annotations.SerializedName;

public class SurveyIdPostData
{
   @SerializedName("sid")
   public int sId;
   
   @SerializedName("did")
   public String deviceId;
   
   @SerializedName("survey_did")
   public String surveyDid;
}
