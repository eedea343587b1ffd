package com.velnovel.android.mdm.client.common.survey.rest.model.response;

/**
 * Common reply of the survey server. The status is the HTTP-like code the server puts in the
 * body; callers treat only 200 as success.
 */
public class BaseResponse
{
    private int status;

    public int getStatus()
    {
        return status;
    }

    public void setStatus( int status )
    {
        this.status = status;
    }
}
