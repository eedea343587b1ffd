/*
 * A checked exception with a fixed message, for survey question types that are not recognized.
 */
package com.velnovel.android.mdm.client.common.survey.exception;

public class UnknownQuestionTypeException extends Exception
{

	public UnknownQuestionTypeException()
	{
		super("Unknown question type");
	}
}
