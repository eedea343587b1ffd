/*
 * Shows a survey prompt built from the fragment's arguments. The optional keys survey_title and
 * survey_message supply the heading and body, followed by a confirm button for a positive result
 * and a no-thanks button for a negative one.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

/**
 * A Dialog Fragment to handle the display of the Data Survey, if applicable
 */
public class SurveyDialog extends TwoButtonDialog
{
    @SuppressWarnings("UnusedDeclaration")
    public static final int DEFAULT_VALUE = 0;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Empty defaults cover missing arguments or missing keys.
        String surveyTitle = "";
        String surveyMessage = "";
        if (getArguments() != null)
        {
            if (getArguments().containsKey("survey_message"))
            {
                surveyMessage = getArguments().getString("survey_message");
            }
            if (getArguments().containsKey("survey_title"))
            {
                surveyTitle = getArguments().getString("survey_title");
            }
        }

        // The heading is set only for a non-empty title, so otherwise the layout's default heading
        // state stays.
        if (!surveyTitle.isEmpty())
        {
            setHeading(surveyTitle);
        }
        // Always called; an empty message still makes the description view visible, but with no
        // text.
        setDescription(surveyMessage);
        setButton1(resources.getString(R.string.AutoTriggeredNotification_Confirm_Survey));
        setButton2(resources.getString(R.string.Survey_NoThanks));
        return dialog;
    }
}
