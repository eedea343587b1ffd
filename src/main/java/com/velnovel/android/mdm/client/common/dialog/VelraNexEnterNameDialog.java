/*
 * Asks the user to confirm a shared-plan user name. newInstance stores the name in the factory's
 * arguments, and onCreateDialog reads it from saved state or those arguments. It inflates the
 * layout, styles the window and writes the name into the header. The left button's
 * DismissClickListener only closes the dialog. The right button's ConfirmClickListener closes it
 * and hands userName to the ErrorListener that onAttach took from the host context. Both listeners
 * read the public dialog, listener and userName members directly.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;
import app.plan.view.ErrorListener;

public class VelraNexEnterNameDialog extends AppDialog
{
    public CustomTypeFaceButton leftButton;
    public CustomTypeFaceButton rightButton;
    public TextView headerTextView;
    public TextView headerSubtextTextView;

    /**
     * Read by ConfirmClickListener when the right button is clicked, so it must be set before the
     * user confirms.
     */
    public String userName;

    public static VelraNexEnterNameDialog newInstance(String userName)
    {
        // The cast needs the DialogType.VelraNexEnterNameDialog mapping to return this class.
        VelraNexEnterNameDialog fragment = (VelraNexEnterNameDialog) newInstance(DialogType.VelraNexEnterNameDialog);
        Bundle args = fragment.getArguments();
        // When the factory supplies no arguments, the name is not stored and the header later
        // shows the result of formatting with null.
        if (args != null)
        {
            args.putString("USER_NAME_INPUT", userName);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Any exception from the cast is swallowed, so this stays null when the host context is not an
     * ErrorListener.
     */
    public ErrorListener listener;

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            listener = (ErrorListener) context;
        }
        catch (Exception e) { }
    }

    public VelraNexEnterNameDialog()
    {
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        dialog = super.onCreateDialog(savedInstanceState);

        // The title feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.onboarding_shared_name_set);

        Window window = dialog.getWindow();
        if (window != null)
        {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setGravity(Gravity.CENTER_VERTICAL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(R.drawable.dialog_background);
        }

        dialog.setCanceledOnTouchOutside(false);

        // A non-null saved state is used as it is, even without "USER_NAME_INPUT". The arguments
        // are read only when there is no saved state.
        if (savedInstanceState == null)
        {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null)
        {
            userName = savedInstanceState.getString("USER_NAME_INPUT");
        }

        leftButton = dialog.findViewById(R.id.left_button);
        rightButton = dialog.findViewById(R.id.right_button);

        headerTextView = dialog.findViewById(R.id.header_text_view);
        headerSubtextTextView = dialog.findViewById(R.id.header_subtext_text_view);
        LinearLayout contentContainer = dialog.findViewById(R.id.content_container);

        // The left button only closes the dialog, and the right one also reports userName through
        // the listener.
        leftButton.setOnClickListener(new DismissClickListener(this));
        rightButton.setOnClickListener(new ConfirmClickListener(this));

		// The name is put into the OnBoarding_Shared_Alert_UserNameIs format string to make the
		// header line.
		headerTextView.setText(String.format(getResources().getString(R.string.OnBoarding_Shared_Alert_UserNameIs), userName));
		headerSubtextTextView.setText(getResources().getString(R.string.OnBoarding_Shared_Alert_UserNameIsSubtitle));

        return dialog;
    }
}
