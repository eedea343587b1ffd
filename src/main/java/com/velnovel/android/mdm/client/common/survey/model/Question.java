package com.velnovel.android.mdm.client.common.survey.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Survey question read from JSON by Gson and carried in Parcels. Two questions are equal when
 * their ids match.
 */
public class Question implements Parcelable
{
	/**
	 * These strings equal the QuestionType constant names. getInputType() depends on that exact,
	 * case-sensitive match.
	 */
	public static final String INPUTTYPE_RADIO = "radio";

	public static final String INPUTTYPE_SINGLESELECT = "singleselect";

	public static final String INPUTTYPE_MULTISELECT = "multiselect";

	public static final String INPUTTYPE_STRING = "string";

	public static final String INPUTTYPE_NUMERIC = "numeric";

	public static final String INPUTTYPE_DATE = "date";

	public static final String INPUTTYPE_DATETIME = "datetime";

	public enum QuestionType
	{
		datetime, numeric, string, radio, singleselect, multiselect, date;
	}

	/**
	 * A named subclass keeps the element type Question at runtime, which a bare
	 * ArrayList<Question> loses to erasure.
	 */
	public static class QuestionList extends ArrayList<Question>
	{
	}

	public Question()
	{
	}

	/**
	 * Only id takes part in equality. hashCode() uses only id as well, so both stay consistent.
	 */
	@Override
	public boolean equals(Object object)
	{
		if (this == object)
		{
			return true;
		}
		if (object == null)
		{
			return false;
		}
		if (getClass() != object.getClass())
		{
			return false;
		}
		Question other = (Question) object;
		if (this.id != other.id)
		{
			return false;
		}
		return true;
	}

	/**
	 * Get the answer
	 * 
	 * @return the answer
	 */
	public Answer getAnswer()
	{
		return answer;
	}

	/**
	 * Get the id
	 * 
	 * @return the id
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * Get the imageId
	 * 
	 * @return the imageId
	 */
	public int getImageId()
	{
		return imageId;
	}

	/**
	 * Get the inputType
	 * 
	 * @return the inputType
	 */
	public Question.QuestionType getInputType()
	{
		// valueOf throws IllegalArgumentException for a string that is not a constant name, such
		// as "Radio", and NullPointerException when inputType is null.
		return QuestionType.valueOf(inputType);
	}

	/**
	 * Get the invalidMessage
	 * 
	 * @return the invalidMessage
	 */
	public String getInvalidMessage()
	{
		return invalidMessage;
	}

	/**
	 * Get the maxValue
	 * 
	 * @return the maxValue
	 */
	public String getMaxValue()
	{
		return maxValue;
	}

	/**
	 * Get the minValue
	 * 
	 * @return the minValue
	 */
	public String getMinValue()
	{
		return minValue;
	}

	/**
	 * Get the option
	 * 
	 * @return the option
	 */
	public List<AnswerOption> getOption()
	{
		return option;
	}

	/**
	 * Get the order
	 * 
	 * @return the order
	 */
	public int getOrder()
	{
		return order;
	}

	/**
	 * Get the question
	 * 
	 * @return the question
	 */
	public String getQuestion()
	{
		return question;
	}

	/**
	 * Get the regions
	 * 
	 * @return the regions
	 */
	public List<String> getRegions()
	{
		return regions;
	}

	/**
	 * True if any option names a next question. Null or empty options give false.
	 */
	public boolean hasNextQId()
	{
		boolean result = false;

		if (option == null)
			return result;

		for (AnswerOption option : option)
			if (option.getNextQId() != null)
			{
				result = true;
				break;
			}
		return result;
	}

	@Override
	public int hashCode()
	{
		// Depends only on id, as equals() does. For example, id 5 gives 879612394, and overflow
		// simply wraps.
		return id + 879612389;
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
	 * Sets the answer
	 * 
	 * @param answer
	 *            the answer to set
	 */
	public void setAnswer(Answer answer)
	{
		this.answer = answer;
	}

	/**
	 * Sets the id
	 * 
	 * @param id
	 *            the id to set
	 */
	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * Sets the imageId
	 * 
	 * @param imageId
	 *            the imageId to set
	 */
	public void setImageId(int imageId)
	{
		this.imageId = imageId;
	}

	/**
	 * Sets the inputType
	 * 
	 * @param inputType
	 *            the inputType to set
	 */
	public void setInputType(String inputType)
	{
		this.inputType = inputType;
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
	 * Sets the maxValue
	 * 
	 * @param maxValue
	 *            the maxValue to set
	 */
	public void setMaxValue(String maxValue)
	{
		this.maxValue = maxValue;
	}

	/**
	 * Sets the minValue
	 * 
	 * @param minValue
	 *            the minValue to set
	 */
	public void setMinValue(String minValue)
	{
		this.minValue = minValue;
	}

	/**
	 * Sets the option
	 * 
	 * @param option
	 *            the option to set
	 */
	public void setOption(List<AnswerOption> option)
	{
		this.option = option;
	}

	/**
	 * Sets the order
	 * 
	 * @param order
	 *            the order to set
	 */
	public void setOrder(int order)
	{
		this.order = order;
	}

	/**
	 * Sets the question
	 * 
	 * @param question
	 *            the question to set
	 */
	public void setQuestion(String question)
	{
		this.question = question;
	}

	/**
	 * Sets the regions
	 * 
	 * @param regions
	 *            the regions to set
	 */
	public void setRegions(List<String> regions)
	{
		this.regions = regions;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Must stay in the same order as Question(Parcel). The answer is not written, so an
		// unparcelled copy has a null answer.
		dest.writeInt(id);
		dest.writeInt(order);
		dest.writeInt(imageId);
		dest.writeString(inputType);
		dest.writeString(question);
		dest.writeString(maxValue);
		dest.writeString(minValue);
		// A null list is written as a length of -1 and read back as an empty list.
		dest.writeTypedList(option);
		dest.writeStringList(regions);
		dest.writeString(invalidMessage);
		dest.writeByte((byte) (invalidBlocking ? 1 : 0));
		dest.writeByte((byte) (lastQuestion ? 1 : 0));
		dest.writeByte((byte) (blocked ? 1 : 0));
	}

	private Question(Parcel in)
	{
		id = in.readInt();
		order = in.readInt();
		imageId = in.readInt();
		inputType = in.readString();
		question = in.readString();
		maxValue = in.readString();
		minValue = in.readString();
		// The lists must exist before they can be filled from the parcel
		option = new ArrayList<AnswerOption>();
		in.readTypedList(option, AnswerOption.CREATOR);
		regions = new ArrayList<String>();
		in.readStringList(regions);
		invalidMessage = in.readString();
		invalidBlocking = in.readByte() != 0;
		lastQuestion = in.readByte() != 0;
		blocked = in.readByte() != 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Returns the blocked
	 * 
	 * @return the blocked
	 */
	public boolean isBlocked()
	{
		return blocked;
	}

	/**
	 * Sets the blocked
	 * 
	 * @param blocked
	 *            the blocked to set
	 */
	public void setBlocked(boolean blocked)
	{
		this.blocked = blocked;
	}

	/**
	 * The JSON keys are qid and qorder, not the field names.
	 */
	@SerializedName("qid")
	private int id;

	@SerializedName("qorder")
	private int order;

	@SerializedName("image_id")
	private int imageId;

	@SerializedName("input_type")
	private String inputType;

	private String question;

	@SerializedName("max_value")
	private String maxValue;

	@SerializedName("min_value")
	private String minValue;

	private List<AnswerOption> option;

	@SerializedName("regions")
	private List<String> regions;

	@SerializedName("invalid_message")
	private String invalidMessage;

	@SerializedName("invalid_blocking")
	private boolean invalidBlocking;

	@SerializedName("last_question")
	private boolean lastQuestion;

	private Answer answer;

	private boolean blocked;

	public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>()
	{
		public Question createFromParcel(Parcel in)
		{
			return new Question(in);
		}

		public Question[] newArray(int size)
		{
			return new Question[size];
		}
	};
}
