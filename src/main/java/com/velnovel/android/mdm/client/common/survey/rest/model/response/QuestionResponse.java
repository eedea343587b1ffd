package com.velnovel.android.mdm.client.common.survey.rest.model.response;

import com.velnovel.android.mdm.client.common.survey.model.Question;

/**
 * Reply of GET /survey: the status plus the questions of the requested survey.
 */
public class QuestionResponse extends BaseResponse
{
    private Question.QuestionList questions;

    public Question.QuestionList getQuestions()
    {
        return questions;
    }

    public void setQuestions( Question.QuestionList questions )
    {
        this.questions = questions;
    }
}
