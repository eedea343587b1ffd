/*
 * Wraps either a value or an exception together with a status code. The value constructor sets
 * success only for non-null data, and the exception constructor always sets error and leaves data
 * null.
 */
package com.velnovel.android.mdm.client.common.survey.model;

public class Result<V>
{
	public static final int STATUS_ERROR = 0;

	public static final int STATUS_SUCCESS = 1;

	public V getData()
	{
		return data;
	}

	public Exception getError()
	{
		return error;
	}

	public int getStatus()
	{
		return status;
	}

	public Result(V data)
	{
		// A null value gives STATUS_ERROR with a null error, so getError can return null even when
		// the status is an error.
		this.status = (data != null ? STATUS_SUCCESS : STATUS_ERROR);
		this.data = data;
	}

	public Result(Exception error)
	{
		this.status = STATUS_ERROR;
		this.error = error;
	}

	private int status;

	private Exception error;

	private V data;

}
