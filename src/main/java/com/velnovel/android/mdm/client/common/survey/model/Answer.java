package com.velnovel.android.mdm.client.common.survey.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The answer given to one survey question, sent by Gson as "qid" and "answer".
 */
public class Answer
{
	/**
	 * A named subclass keeps the element type Answer at runtime, like Question.QuestionList.
	 */
	public static class AnswerList extends ArrayList<Answer>
	{
	}

	public Answer(int questionId)
	{
		this.questionId = questionId;
	}

	public String[] getAnswer()
	{
		return answer;
	}

	public int getQuestionId()
	{
		return questionId;
	}

	public void setAnswer(String[] answer)
	{
		this.answer = answer;
	}

	@SerializedName("qid")
	private int questionId;

	@SerializedName("answer")
	private String[] answer;
}
