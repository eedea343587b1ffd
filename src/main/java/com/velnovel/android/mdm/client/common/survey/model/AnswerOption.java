package com.velnovel.android.mdm.client.common.survey.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnswerOption implements Parcelable
{
	/**
	 * No-argument constructor for Gson.
	 */
	public AnswerOption()
	{
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must match the read order in AnswerOption(Parcel) exactly. Any change
		// has to be made in both places.
		dest.writeString(value);
		// writeValue keeps a null nextQId, and readValue returns it as null.
		dest.writeValue(nextQId);
		// Booleans travel as one byte, and any nonzero byte reads back as true.
		dest.writeByte((byte) (lastQuestion ? 1 : 0));
		dest.writeByte((byte) (invalidBlocking ? 1 : 0));
		dest.writeString(invalidMessage);
	}

	private AnswerOption(Parcel in)
	{
		value = in.readString();
		nextQId = (Integer) in.readValue(Integer.class.getClassLoader());
		lastQuestion = in.readByte() != 0;
		invalidBlocking = in.readByte() != 0;
		invalidMessage = in.readString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Returns the invalidMessage
	 * 
	 * @return the invalidMessage
	 */
	public String getInvalidMessage()
	{
		return invalidMessage;
	}

	/**
	 * Returns the nextQId
	 * 
	 * @return the nextQId
	 */
	public Integer getNextQId()
	{
		return nextQId;
	}

	/**
	 * Returns the value
	 * 
	 * @return the value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Returns the invalidBlocking
	 * 
	 * @return the invalidBlocking
	 */
	public boolean isInvalidBlocking()
	{
		return invalidBlocking;
	}

	/**
	 * Returns the lastQuestion
	 * 
	 * @return the lastQuestion
	 */
	public boolean isLastQuestion()
	{
		return lastQuestion;
	}

	/**
	 * Sets the invalidBlocking
	 * 
	 * @param invalidBlocking
	 *            the invalidBlocking to set
	 */
	public void setInvalidBlocking(boolean invalidBlocking)
	{
		this.invalidBlocking = invalidBlocking;
	}

	/**
	 * Sets the invalidMessage
	 * 
	 * @param invalidMessage
	 *            the invalidMessage to set
	 */
	public void setInvalidMessage(String invalidMessage)
	{
		this.invalidMessage = invalidMessage;
	}

	/**
	 * Sets the lastQuestion
	 * 
	 * @param lastQuestion
	 *            the lastQuestion to set
	 */
	public void setLastQuestion(boolean lastQuestion)
	{
		this.lastQuestion = lastQuestion;
	}

	/**
	 * Sets the nextQId
	 * 
	 * @param nextQId
	 *            the nextQId to set
	 */
	public void setNextQId(Integer nextQId)
	{
		this.nextQId = nextQId;
	}

	/**
	 * Sets the value
	 * 
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	private String value;

	/**
	 * Null means this option does not point to a next question.
	 */
	@SerializedName("next_qid")
	private Integer nextQId;

	@SerializedName("last_question")
	private boolean lastQuestion;

	@SerializedName("invalid_blocking")
	private boolean invalidBlocking;

	@SerializedName("invalid_message")
	private String invalidMessage;

	public static final Parcelable.Creator<AnswerOption> CREATOR = new Parcelable.Creator<AnswerOption>()
	{
		public AnswerOption createFromParcel(Parcel in)
		{
			return new AnswerOption(in);
		}

		public AnswerOption[] newArray(int size)
		{
			return new AnswerOption[size];
		}
	};
}
