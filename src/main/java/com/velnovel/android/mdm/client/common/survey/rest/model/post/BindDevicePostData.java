package com.velnovel.android.mdm.client.common.survey.rest.model.post;

import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /device_bind: the device id, the network operator, the language and the screen
 * size in pixels with its density.
 */
public class BindDevicePostData
{
    @SerializedName ( "did" )
    private String deviceID;
    private String operator;
    private String language;
    @SerializedName ( "screen_width" )
    private int screenWidth;
    @SerializedName ( "screen_height" )
    private int screenHeight;
    @SerializedName ( "screen_density" )
    private int screenDensity;

    public BindDevicePostData( String deviceID, String operator, String language, DisplayMetrics displayMetrics )
    {
        this.deviceID = deviceID;
        this.operator = operator;
        this.language = language;
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        this.screenDensity = displayMetrics.densityDpi;
    }
}
