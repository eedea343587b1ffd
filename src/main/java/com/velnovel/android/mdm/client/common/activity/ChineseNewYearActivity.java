package com.velnovel.android.mdm.client.common.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnovel.android.mdm.R;
import app.hibernation.Logger;
import app.utils.ViewUtils;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Chinese New Year activity
 * Displays Chinese New Year greeting image.
 */
public class ChineseNewYearActivity extends DrawerActivity
{
	/**
	 * Set once the share button is first tapped, so the share check-in is sent at most once per
	 * activity instance.
	 */
	private boolean shared;
	/**
	 * Guards setUpContent so the check-ins, preference writes and layout inflation run only once
	 * per instance.
	 */
	private boolean shown;

	private ChineseNewYearActivity context;

	@Override
	public void onBackPressed()
	{
		// Back leaves through the launcher rather than returning to the previous screen.
		finishAndOpenLauncher();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final void setUpContent()
	{
		super.setUpContent();
		// Later calls to setUpContent on the same instance do nothing, so the displayed check-in
		// is not repeated.
		if (!shown)
		{
			// If we are navigated from the notification tray, check in with the notification reason
			if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("NAVIGATED_TO_CHINESE_NEW_YEAR_FROM_NOTIFICATION", false))
			{
				checkIn(CheckInReasonEnum.ChineseNewYearNotificationTapped);
			}

			// check in for the regular case
			checkIn(CheckInReasonEnum.ChineseNewYearActivityDisplayed);

			this.shown = true;
			// Both preferences are written before the layout is inflated, so they are recorded
			// even if building the view fails.
			savePreference("SHOWN_CHINESE_NEW_YEAR_POP_UP", "1");
			savePreference("NAVIGATE_TO_CHINESE_NEW_YEAR", "0");
			this.context = this;

			setContentView(R.layout.chinese_new_yaer);

			final RelativeLayout closeButton = (RelativeLayout) this.findViewById(R.id.close_image_container);
			final RelativeLayout shareButton = (RelativeLayout) this.findViewById(R.id.share_button_container);

			View ctabackground = findViewById(R.id.call_to_action_background);
			ctabackground.setAlpha(0.5f);

			ViewUtils.applyTouchFeedback((View)closeButton);
			ViewUtils.applyTouchFeedback((View)shareButton);

			shareButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!shared)
					{
						// Set before the check-in, so repeated taps skip it; the share intent
						// itself is still built on every tap.
						shared = true;
						checkIn(CheckInReasonEnum.ChineseNewYearShareButtonTapped);
					}

                    // Tapping share also clears the notification, the same way closing does.
                    cancelNotification();

					final Intent shareCNYIntent = new Intent(Intent.ACTION_SEND);
					shareCNYIntent.setType("image/jpg");
					shareCNYIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.HappyChineseNewYear_EmailSubject));
					shareCNYIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.HappyChineseNewYear_EmailContent), "http://android-china.example"));

                    // decode the bitmap from the drawable resources
					final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chinese_graphic_email);

					// get the external cache dir of the app
					final File extCacheDir = getApplicationContext().getExternalCacheDir();
					// create an empty file
					final File pictureFile = new File(extCacheDir, "happynewyear.jpg");
					// If writing fails, the failure is only logged and the share below still goes
					// out with the same file URI.
					try
				    {
						//  write the bitmap to it
				        final FileOutputStream fos = new FileOutputStream(pictureFile);
				        // JPEG at quality 80 (range 0-100), matching the "image/jpg" type declared
				        // on the intent.
				        try
				        {
				            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				            fos.flush();
				        }
				        finally
				        {
				            fos.close();
				        }
				    }
					catch (IOException e)
					{
						Logger.log("ChineseNewYear", "Got Exception when saving image file: " + e.getMessage());
					}

					// put the pictures, which will be sent as attachment of email
					shareCNYIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + pictureFile));
					// create an activity chooser to start activity was designed to handle specific actions
					v.getContext().startActivity(Intent.createChooser(shareCNYIntent, "send"));
				}
			});

			closeButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finishAndOpenLauncher();
				}
			});
		}
	}

	private void cancelNotification()
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id must match the one the notification was posted with, or nothing is cancelled.
		notificationManager.cancel(13375);
	}

	/**
	 * Finishes the activity and launches "Launcher"
	 */
	private void finishAndOpenLauncher()
	{
		cancelNotification();
		// finish() only schedules the close, so the launcher is still started below.
		finish();
		final Intent intent = new Intent(this, LauncherActivity.class);
		startActivity(intent);
	}
}
