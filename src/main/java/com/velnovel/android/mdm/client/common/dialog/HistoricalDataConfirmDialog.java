/*
 * Builds the confirmation dialog for the historical data storage period. The period string comes
 * from the dialog arguments under "historical_period" and is formatted into the body text. That
 * body is then styled so the period is the one highlighted word. The header and button texts are
 * set first, and the right button and body are styled only when an activity is attached.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.graphics.Typeface;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;
import app.utils.ViewUtils;
import font.FontFamily;
import font.FontLoader;

public class HistoricalDataConfirmDialog extends OnboardingDialog {
  public static final int INITIAL_VALUE = 0;

  @Override
  public final void populateContent() {
    final String timeFrame = getArgs().getString("historical_period");
    hideChecklist();

    setHeaderText(getResources().getString(R.string.HistoricalDataStorage_Confirm_Dialog_Title));
    setHeaderSubtext(null);

    setLeftButtonText(getResources().getString(R.string.Cancel));
    setRightButtonText(getResources().getString(R.string.Adjust));

    FragmentActivity context = getActivity();
    // When the fragment is detached, this returns with the header and button texts set but with no
    // body text and no button colour.
    if (context == null) return;

    int setColor = ContextCompat.getColor(context, R.color.progress_bar_exceeded);
    rightButton.setBackgroundColor(setColor);

    int color = ContextCompat.getColor(requireContext(), R.color.grey);

    String message = String.format(getResources().getString(R.string.HistoricalDataStorage_Confirm_Hourly_Dialog_Description), timeFrame);

    String[] highlight = {timeFrame};

    Typeface regular = FontLoader.loadTypeface(getActivity(), FontFamily.Regular);
    Typeface bold = FontLoader.loadTypeface(getActivity(), FontFamily.SemiBold);

    // The same grey goes into both colour slots, and the period is the only string passed for
    // highlighting.
    setBodyText(ViewUtils.highlightText(message, color, color, regular, bold, highlight));
  }
}
