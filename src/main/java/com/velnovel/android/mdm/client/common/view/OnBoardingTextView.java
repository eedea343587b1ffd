/*
 * Shows an onboarding step counter read from the mdm_preferences shared preferences. The view
 * starts GONE; updateStepIndicator loads the counts, formats them and shows or hides the view, and
 * advanceStep stores the next step number for a later update to read.
 */
package com.velnovel.android.mdm.client.common.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.velnovel.android.mdm.R;

public class OnBoardingTextView extends AppCompatTextView
{
    public int             stepCount = 3;
    public int             currentStep = 1;

    public OnBoardingTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public OnBoardingTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setVisibility(View.GONE);
    }

    public final void updateStepIndicator(Boolean isOnboarding)
    {
        if (isOnboarding)
        {
            SharedPreferences preferences = getContext().getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
            stepCount = preferences.getInt("extra.onboarding.step.count", 3);
            currentStep = preferences.getInt("extra.onboarding.step.current", 1);
            String txt = getContext().getString(R.string.Onboarding_Step, currentStep, stepCount);
            SpannableString stepText = new SpannableString(txt);
            // The span makes the text 1.2 times larger from its start up to and including the
            // first slash; with no slash, indexOf gives -1 and the span covers nothing.
            stepText.setSpan(new RelativeSizeSpan(1.2f), 0, txt.indexOf("/") + 1, 0);
            setText(stepText);
        }
        // Hiding uses INVISIBLE, so after the first call the view keeps its space rather than
        // returning to the initial GONE.
        setVisibility((isOnboarding) ? View.VISIBLE : View.INVISIBLE);
    }

    public final void advanceStep()
    {
        SharedPreferences preferences = getContext().getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE);
        // Writes currentStep + 1 based on the last read, without changing the field or the text;
        // apply saves in the background.
        preferences.edit().putInt("extra.onboarding.step.current", currentStep+1).apply();
    }
}
