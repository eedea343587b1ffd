package com.velnovel.android.mdm.client.common.dialog;

import android.graphics.Typeface;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;
import app.utils.ViewUtils;
import font.FontFamily;
import font.FontLoader;

/**
 * Confirms shortening the hourly data storage. Like HistoricalDataConfirmDialog, it reads the period
 * label from "historical_period" and reports the right (Adjust) button as negative.
 */
public class HourlyDataConfirmDialog extends OnboardingDialog {

  @Override
  public final void populateContent() {
    final String timeFrame = getArgs().getString("historical_period");
    hideChecklist();

    setHeaderText(getResources().getString(R.string.HourlyDataStorage_Confirm_Dialog_Title));
    setHeaderSubtext(null);

    setLeftButtonText(getResources().getString(R.string.Cancel));
    setRightButtonText(getResources().getString(R.string.Adjust));

    FragmentActivity context = getActivity();
    if (context == null) return;

    rightButton.setBackgroundColor(ContextCompat.getColor(context, R.color.progress_bar_exceeded));

    int color = ContextCompat.getColor(context, R.color.grey);

    String message = String.format(getResources().getString(R.string.HourlyDataStorage_Confirm_Dialog_Description), timeFrame);

    String[] highlight = {timeFrame};

    Typeface regular = FontLoader.loadTypeface(context, FontFamily.Regular);
    Typeface bold = FontLoader.loadTypeface(context, FontFamily.SemiBold);
    setBodyText(ViewUtils.highlightText(message, color, color, regular, bold, highlight));
  }
}
