package com.velnovel.android.mdm.client.common.survey.rest.model.response;

/**
 * Both methods take no arguments, so no result or error detail reaches the caller.
 */
public interface ResponseCallback
{
    /**
     * Fires onSuccess on successful API call
     */
    public void onSuccess();

    /**
     * Fires onError of failure during API call
     */
    void onError();
}
