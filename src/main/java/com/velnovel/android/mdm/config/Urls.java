package com.velnovel.android.mdm.config;

/**
 * Web pages the older (gui) version opens in the browser.
 */
public final class Urls
{
    /** The user survey (dialog 65). */
    public static final String surveyUrl = "http://survey.example/mdm";

    private Urls()
    {
    }
}
