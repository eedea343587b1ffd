/*
 * Tells the user about a stretch of missing usage data, with OK and Adjust buttons. onCreateDialog
 * reads a MissingData parcel from the arguments, formats its start and end times with a cached
 * month-day format, and builds two paragraphs: the tracking dates with the duration in days, then
 * a pointer to contacting the provider. The start date, end date and provider phrase are passed to
 * ViewUtils.highlightText before the result becomes the body.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.data.MissingData;
import app.utils.DateFormatCache;
import app.utils.ViewUtils;
import font.FontFamily;
import font.FontLoader;

import java.text.Format;
import java.util.Date;

public class MissingDataDialog extends OnboardingDialog {
	
	public static final int DEFAULT_VALUE = 0;
	
	public MissingDataDialog() {}
	
	@Override
	public final void populateContent() {
		hideChecklist();
		setHeaderSubtext(null);
		setLeftButtonText(getResources().getString(R.string.OK));
		setRightButtonText(getResources().getString(R.string.Adjust));
	}
	
	/**
	 * Set on the first onCreateDialog from DateFormatCache with the "MMMd" pattern and reused
	 * afterwards.
	 */
	public Format dateFormat;
	
	@NonNull
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		
		// The arguments must hold a MissingData under "missing_data", because its start and end
		// times are read with no null check.
		MissingData data = getArgs().getParcelable("missing_data");
		// localize the start date
		if (dateFormat == null) {
			dateFormat = DateFormatCache.getDefaultFormat("MMMd");
		}
		
		String startDateStr = dateFormat.format(new Date(data.startTime));
		
		if (dateFormat == null) {
			dateFormat = DateFormatCache.getDefaultFormat("MMMd");
		}
		
		String endDateStr = dateFormat.format(new Date(data.endTime));
		
		// Days_format gets the duration from MissingData.getDurationInDays, for example 3 for a
		// three-day gap.
		String durationDaysStr = String.format(getResources().getString(R.string.Days_format), data.getDurationInDays());
		
		String contactProviderStr = getResources().getString(R.string.ContactYourMobileProvider);
		String dataUsedSummaryStr = getResources().getString(R.string.IncompleteDataPopup_DataUsedSummary);
		// The two formatted paragraphs are joined by one blank line.
		String contentText = String.format("%s\n\n%s",
				String.format(getResources().getString(R.string.Notification_DateStartTrackingData_format), startDateStr, durationDaysStr, endDateStr),
				String.format(getResources().getString(R.string.Notification_YouCanFindOutHowMuchData_format), contactProviderStr, dataUsedSummaryStr));
		
		// These exact substrings of contentText are the parts highlightText receives to pick out.
		String[] highlightedParts = {startDateStr, endDateStr, contactProviderStr};
		Typeface regularTypeface = FontLoader.loadTypeface(getActivity(), FontFamily.Regular);
		Typeface semiBoldTypeface = FontLoader.loadTypeface(getActivity(), FontFamily.SemiBold);
		int greyColor = ContextCompat.getColor(requireContext(), R.color.grey);
		// The same grey is passed for both colour arguments, together with the regular and the
		// semi-bold typeface.
		Spannable contentTextWithHighlight = ViewUtils.highlightText(contentText,
				greyColor,
				greyColor,
				regularTypeface,
				semiBoldTypeface,
				highlightedParts);
		
		setHeaderText(getResources().getString(R.string.Missing_Data));
		setBodyText(contentTextWithHighlight);
		return dialog;
	}
}
