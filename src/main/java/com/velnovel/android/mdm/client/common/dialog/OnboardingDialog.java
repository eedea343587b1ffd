/*
 * Base for dialogs built on the onboarding layout. onCreateDialog inflates the layout, finds every
 * subview, wires the three buttons to onClick, and only then calls populateContent, which
 * subclasses override to fill the views through the setters. A left click reports a positive
 * result to the listener and a right click reports a negative one; the center button only closes
 * the dialog. The text setters hide their views when given empty or null text.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.phoenix.PhoenixController;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;

import java.util.ArrayList;

public class OnboardingDialog extends AppDialog implements View.OnClickListener
{

    public LinearLayout buttonsLayout;
    public TextView headerTextView;

    public TextView headerSubtextView;
    /**
     * Holds the three checklist rows found in onCreateDialog, in layout order.
     */
    public final ArrayList<LinearLayout> checklistContainers = new ArrayList<>();
    public LinearLayout bodyContainer;
    public TextView bodyTextView;
    public CustomTypeFaceButton leftButton;
    public CustomTypeFaceButton rightButton;
    public CustomTypeFaceButton centerButton;

    /**
     * Configures the content of each subview; subclasses override this.
     */
    public void populateContent()
    {

    }

    /**
     * Sends a positive result if a listener is attached, then always dismisses.
     */
    public void onLeftButtonClicked()
    {
        if (null != listener)
        {
            listener.onDialogPositive(this);
        }
        dialog.dismiss();
    }

    /**
     * Sends a negative result if a listener is attached, then always dismisses.
     */
    public void onRightButtonClicked()
    {
        if (null != listener)
        {
            listener.onDialogNegative(this);
        }
        dialog.dismiss();
    }
    /**
     * Closes the dialog without notifying the listener.
     */
    public void onCenterButtonClicked()
    {

        dialog.dismiss();
    }
    
    /**
     * Hides {@code header} when {@code text} is empty/null, otherwise shows it
     * and sets {@code text} on {@code textView}.
     */
    public static void setTextOrHide(TextView textView, View header, CharSequence text)
    {
        // TextUtils.isEmpty treats null and "" the same way, so both hide the view.
        if (TextUtils.isEmpty(text))
        {
            header.setVisibility(View.GONE);
        }
        else
        {

            header.setVisibility(View.VISIBLE);

            // Text is only set when the view is shown, so a hidden view keeps whatever text it had
            // before.
            textView.setText(text);
        }
    }

    /**
     * Stores the value under the key in the app's preferences.
     */
    public static void logEvent(String actionKey, String value)
    {
        PhoenixController.getInstance().syncUpdatePreference(actionKey, value);
    }
    /**
     * Empty text hides the center button and leaves the other buttons as they are. When
     * hideAndShow is true and the text is present, the left and right buttons are hidden so that
     * only the center button remains.
     */
    public final void setCenterButton(String centerText, boolean hideAndShow)
    {
        centerButton.setText(centerText);
        // The text is set before this check, so an empty label is also written to the button even
        // though it is then hidden.
        boolean enabled = !TextUtils.isEmpty(centerText);
        centerButton.setVisibility(enabled ? View.VISIBLE : View.GONE);

        if (hideAndShow)
        {
            if (enabled)
            {
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }

        }
    }
    public final void hideChecklist()
    {
        for (LinearLayout layout : checklistContainers)
        {
            layout.setVisibility(View.GONE);
        }
    }
    /**
     * A non-empty label shows the left button and hides the center button. An empty label hides
     * only the left button and does not bring the center button back.
     */
    public final void setLeftButtonText(String leftButtonText)
    {
        leftButton.setText(leftButtonText);
        boolean enabled = !TextUtils.isEmpty(leftButtonText);
        leftButton.setVisibility(enabled ? View.VISIBLE : View.GONE);

        if (enabled)
        {
            centerButton.setVisibility(View.GONE);
        }
    }

    /**
     * 
     * set text to rightButton
     * 
     * @param rightButtonText
     */
    public final void setRightButtonText(String rightButtonText)
    {
        rightButton.setText(rightButtonText);
        boolean enabled = !TextUtils.isEmpty(rightButtonText);
        rightButton.setVisibility(enabled ? View.VISIBLE : View.GONE);

        // Same rule as the left button: showing a side button hides the center button.
        if (enabled)
        {
            centerButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View view)
    {
        // Matches by identity against the three button fields, so a click from any other view does
        // nothing.
        if (view == leftButton)
        {
            onLeftButtonClicked();
        }
        else if (view == rightButton)
        {
            onRightButtonClicked();
        }
        else if (view == centerButton)
        {
            onCenterButtonClicked();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Stores the dialog in the inherited field so that the button handlers can dismiss it
        // later.
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.onboarding_dialog);
        // Touching outside does not close the dialog, so it can only be closed through a button or
        // a cancel action.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (null != window)
        {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setGravity(Gravity.CENTER_VERTICAL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(R.drawable.dialog_background);
        }

        headerTextView= (TextView) dialog.findViewById(R.id.header_text_view);

        headerSubtextView = (TextView) dialog.findViewById(R.id.header_subtext_text_view);

        // Clears the list first so that a second call, such as after the dialog is recreated, does
        // not add the rows again.
        checklistContainers.clear();
        checklistContainers.add((LinearLayout) dialog.findViewById(R.id.checklist_item_container_1));
        checklistContainers.add((LinearLayout) dialog.findViewById(R.id.checklist_item_container_2));
        checklistContainers.add((LinearLayout) dialog.findViewById(R.id.checklist_item_container_3));

        bodyContainer = (LinearLayout) dialog.findViewById(R.id.body_text_container);
        bodyTextView = (TextView) dialog.findViewById(R.id.body_text);

        leftButton = (CustomTypeFaceButton) dialog.findViewById(R.id.left_button);
        rightButton = (CustomTypeFaceButton) dialog.findViewById(R.id.right_button);
        centerButton = (CustomTypeFaceButton) dialog.findViewById(R.id.center_button);

        buttonsLayout = (LinearLayout) dialog.findViewById(R.id.btns_layout);
        
        // All three buttons share this class's onClick, which dispatches by comparing the clicked
        // view.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);

        // Must run last, because subclass setters use the view fields, which stay null until the
        // lookups above.
        populateContent();

        return dialog;
    }

    public final void setBodyText(CharSequence text) {
        setTextOrHide(bodyTextView, bodyContainer, text);
    }

    public final void setHeaderText(CharSequence text) {
        // The header text view is both the view that is filled and the view that is hidden.
        setTextOrHide(headerTextView, headerTextView, text);
    }

    public final void setHeaderSubtext(String text) {
        setTextOrHide(headerSubtextView, headerSubtextView, text);
    }
}
