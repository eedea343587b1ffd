/*
 * Runs a three-step rating conversation through one shared stage field. Yes on the opening
 * question leads to a rating step, which stacks and reorders the buttons and adds a
 * remind-me-later center button. No on the opening question leads to an offer to give feedback.
 * Each final choice is logged through recordRateChoice, including NEVER, LATER, DONTENJOYAPP and
 * OK. Yes in the rating step opens the store page, falling back to the web listing.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.FeedbackLauncherActivity;
import app.constants.InvitationConstants;

public class RateAppDialog extends OnboardingDialog {
  /**
   * populateContent must run before any button handler, because a switch on a null stage throws.
   */
  public RateAppStage stage;

  @Override
  public final void populateContent() {
    hideChecklist();
    setTextOrHide(bodyTextView, bodyContainer, null);
    stage = RateAppStage.DoYouEnjoyMDM;
    setHeaderText(getResources().getText(R.string.Notification_RateApp_Message_AreYouEnjoying));
    setHeaderSubtext("");

    setLeftButtonText(getResources().getString(R.string.No_CAPS));
    setRightButtonText(getResources().getString(R.string.Yes_CAPS));
  }

  @Override
  public final void onRightButtonClicked() {
    switch(stage) {
      case DoYouEnjoyMDM:
        stage = RateAppStage.RateTheApp;

        // Turning the row vertical stacks the buttons. The margins of 8 below are raw pixels,
        // since setMargins takes pixel values.
        buttonsLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
        params.setMargins(8, 8, 8, 8);
        rightButton.setLayoutParams(params);

        ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) leftButton.getLayoutParams();
        leftParams.setMargins(8, 8, 8, 8);
        leftButton.setLayoutParams(leftParams);

        ViewGroup.MarginLayoutParams centerParams = (ViewGroup.MarginLayoutParams) centerButton.getLayoutParams();
        centerParams.setMargins(8, 8, 8, 8);
        centerButton.setLayoutParams(centerParams);

        // Reverse the order of the buttons in the now vertical layout
        for (int i = buttonsLayout.getChildCount() - 1; i >= 0; i--) {
          // Each pass moves the child at i to the end. For [A,B,C] the passes give [A,B,C], then
          // [A,C,B], then [C,B,A].
          View child = buttonsLayout.getChildAt(i);
          buttonsLayout.removeViewAt(i);
          buttonsLayout.addView(child);
        }

        setHeaderText(getResources().getString(R.string.RateTheApp_Message));
        setHeaderSubtext(getResources().getString(R.string.RateTheApp_Message_Description));

        setLeftButtonText(getResources().getString(R.string.RateTheApp_Button_NoThanks));
        setRightButtonText(getResources().getString(R.string.RateTheApp_Button));
        setCenterButton(getResources().getString(R.string.RateTheApp_Button_RemindMeLater), false);
        // This returns instead of breaking, so the base right-button handler is not called while
        // the dialog changes to the rating step.
        return;

      // This step is reached only by No on the opening question. Yes here starts the feedback
      // activity and records nothing.
      case Feedback:
        Context context = requireActivity();

        Intent intent = new Intent(context, FeedbackLauncherActivity.class);
        context.startActivity(intent);
        break;

      case RateTheApp:
        // OK is logged before the app leaves for the store.
        recordRateChoice(InvitationConstants.InvitationStatus.OK);

        Context act = getActivity();

        Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // The market scheme is tried first. If no activity handles it, the same package id opens
        // on the web store page instead.
        try {
          act.startActivity(goToMarket);
        }
        catch (ActivityNotFoundException e) {
          act.startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://play.google.com/store/apps/details?id=" + act.getPackageName())));
        }

        break;
    }

    // The Feedback and RateTheApp steps both end here, so the base handler runs after the
    // stage-specific work.
    super.onRightButtonClicked();
  }

  @Override
  public final void onCenterButtonClicked() {
    super.onCenterButtonClicked();
    // The center button gets its remind-me-later text only in the rating step, so its clicks are
    // logged as LATER.
    recordRateChoice(InvitationConstants.InvitationStatus.LATER);
  }

  @Override
  public final void onLeftButtonClicked() {
    switch(stage) {
      case DoYouEnjoyMDM:
        // No on the opening question moves to the feedback offer and logs DONTENJOYAPP. It returns
        // early so the base handler does not run.
        stage = RateAppStage.Feedback;

        setHeaderText(getResources().getString(R.string.Notification_RateApp_Message_WouldYouLikeToProvideFeedback));
        setHeaderSubtext("");

        setLeftButtonText(getResources().getString(R.string.No_CAPS));
        setRightButtonText(getResources().getString(R.string.Yes_CAPS));

        recordRateChoice(InvitationConstants.InvitationStatus.DONTENJOYAPP);
        return;

      case RateTheApp:
        recordRateChoice(InvitationConstants.InvitationStatus.NEVER);
        break;

      // No in the Feedback step logs nothing and falls through to the base handler.
      case Feedback:
    }

    super.onLeftButtonClicked();
  }

  /**
   * This logs the status ordinal under one key, then the current epoch millis under a second key.
   * Any status outside the listed cases is logged as UNKNOWN's ordinal. The logged numbers follow
   * the enum's declaration order, so reordering InvitationStatus changes them.
   */
  public static void recordRateChoice(InvitationConstants.InvitationStatus status) {
    switch(status) {
      case OK:
        logEvent("rate_app_user_preference", String.valueOf(InvitationConstants.InvitationStatus.OK.ordinal()));
        break;

      case LATER:
        logEvent("rate_app_user_preference", String.valueOf(InvitationConstants.InvitationStatus.LATER.ordinal()));
        break;

      case NEVER:
        logEvent("rate_app_user_preference", String.valueOf(InvitationConstants.InvitationStatus.NEVER.ordinal()));
        break;

      case DONTENJOYAPP:
        logEvent("rate_app_user_preference", String.valueOf(InvitationConstants.InvitationStatus.DONTENJOYAPP.ordinal()));
        break;

      case UNKNOWN:
      default:
        logEvent("rate_app_user_preference", String.valueOf(InvitationConstants.InvitationStatus.UNKNOWN.ordinal()));
        break;
    }

    // This is logged for every status, after the preference value.
    logEvent("rate_app_epoch_time", String.valueOf(System.currentTimeMillis()));
  }

  /**
   * populateContent sets DoYouEnjoyMDM. The left and right buttons then move the stage to Feedback
   * or RateTheApp.
   */
  public enum RateAppStage {
    DoYouEnjoyMDM, Feedback, RateTheApp
  }
}
