/*
 * Holds one survey answer submission as a mutable bean for Gson. The survey and device identifiers
 * serialize under the keys "sid" and "did". The other fields use their field names unless the Gson
 * instance sets another naming policy.
 */
package com.velnovel.android.mdm.client.common.survey.rest.model.post;

import com.google.gson.annotations.SerializedName;
import com.velnovel.android.mdm.client.common.survey.model.Answer;

public class AnswerPostData
{
    /**
     * A primitive int, so it defaults to 0 until setsID runs, and an unset survey id is sent as 0
     * rather than omitted.
     */
    @SerializedName ( "sid" )
    private int sID;
    @SerializedName ( "did" )
    private String deviceID;
    private String language;
    private String region;
    /**
     * Gson writes the list as a nested value. When it is null, the key is left out unless the Gson
     * instance serializes nulls.
     */
    private Answer.AnswerList answers;
    private String sdkBundleId;
    private String sdkPublisherId;

    public Answer.AnswerList getAnswers()
    {
        return answers;
    }

    public String getDeviceID()
    {
        return deviceID;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getRegion()
    {
        return region;
    }

    public String getSdkBundleId()
    {
        return sdkBundleId;
    }

    public String getSdkPublisherId()
    {
        return sdkPublisherId;
    }

    public int getsID()
    {
        return sID;
    }

    public void setAnswers( Answer.AnswerList answers )
    {
        this.answers = answers;
    }

    public void setDeviceID( String deviceID )
    {
        this.deviceID = deviceID;
    }

    public void setLanguage( String language )
    {
        this.language = language;
    }

    public void setRegion( String region )
    {
        this.region = region;
    }

    public void setSdkBundleId( String sdkBundleId )
    {
        this.sdkBundleId = sdkBundleId;
    }

    public void setSdkPublisherId( String sdkPublisherId )
    {
        this.sdkPublisherId = sdkPublisherId;
    }

    public void setsID( int sID )
    {
        this.sID = sID;
    }
}
