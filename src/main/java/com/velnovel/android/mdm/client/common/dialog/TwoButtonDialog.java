/*
 * Base for dialogs with a heading, a description and two buttons. onCreate stores the resources,
 * sets the theme and reads the optional button_orientation argument. onCreateDialog then picks the
 * horizontal or vertical layout and finds the views. Subclasses call super.onCreateDialog first
 * and then the setters, because the setters need those views. Button1 reports a positive result
 * and button2 a negative one, and each then dismisses the dialog.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

/**
 * Base Class for Dialog with two buttons.
 */
public abstract class TwoButtonDialog extends AppDialog
{
    public TextView descriptionView;
    public TextView button1;
    public TextView button2;
    public TextView headingView;
    public TextView descriptionTwoView;
    public TextView headingTwoView;
    /**
     * Stores a reference to the Resources Object associated with the current TwoButtonDialog.
     */
    public Resources resources;
    /**
     * A value of 1 selects the horizontal layout; any other value selects the vertical layout.
     */
    public int buttonOrientation = 1;

    public final void setDescription(String descriptionText)
    {
        // Null leaves the view as the layout defines it; an empty string shows the view with no
        // text.
        if (null != descriptionText)
        {
            this.descriptionView.setVisibility(View.VISIBLE);
            this.descriptionView.setText(descriptionText);
        }
    }

    public final void setButton1(String buttonText)
    {
        if (null != buttonText)
        {
            button1.setVisibility(View.VISIBLE);
            button1.setText(buttonText);
            // Captured because inside the anonymous listener, this refers to the listener and not
            // to the dialog.
            final TwoButtonDialog self = this;
            button1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    // With no listener, the click only dismisses the dialog.
                    if (null != listener)
                    {
                        listener.onDialogPositive(self);
                    }
                    // The dialog field is set in onCreateDialog, which runs before any click.
                    dialog.dismiss();
                }
            });
        }
    }

    public final void setButton2(String buttonText)
    {
        if (null != buttonText)
        {
            button2.setVisibility(View.VISIBLE);
            button2.setText(buttonText);
            final TwoButtonDialog self = this;
            button2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(View v)
                {
                    if (null != listener)
                    {
                        listener.onDialogNegative(self);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    public final void setHeading(String headingText)
    {
        if (null != headingText)
        {
            headingView.setVisibility(View.VISIBLE);
            headingView.setText(headingText);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stored here so that subclass onCreateDialog code can use resources, since onCreate runs
        // before onCreateDialog.
        resources = getResources();
        // DialogFragment applies its style when the dialog is created, so the style has to be set
        // here, before onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.Theme_Mdm);
        if(getArguments() != null) {

            if(getArguments().containsKey("button_orientation")) {
                // Only read when the arguments contain the key; otherwise the default of 1 is
                // kept.
                buttonOrientation =getArguments().getInt("button_orientation");
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // buttonOrientation has been read in onCreate before this call.
        dialog.setContentView(buttonOrientation == 1? R.layout.dialog_two_buttons :R.layout.dialog_two_buttons_vertical);
        Window window = dialog.getWindow();
        if (null != window)
        {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setGravity(Gravity.CENTER_VERTICAL);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(R.drawable.dialog_background);
        }

        // Touching outside does not close the dialog, so it closes through a button or a cancel
        // action.
        dialog.setCanceledOnTouchOutside(false);

        descriptionView = (TextView) dialog.findViewById(R.id.description);
        headingView = (TextView) dialog.findViewById(R.id.heading);
        descriptionTwoView = (TextView) dialog.findViewById(R.id.description_two);
        headingTwoView = (TextView) dialog.findViewById(R.id.heading_two);
        //noinspection UnusedDeclaration
        TextView footer = (TextView) dialog.findViewById(R.id.footer_text_view);
        // Until these lookups run, the button fields are null, so setButton1 and setButton2 must
        // be called after this method.
        button1 = (TextView) dialog.findViewById(R.id.btn1);
        button2 = (TextView) dialog.findViewById(R.id.btn2);

        return dialog;
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        super.onDismiss(dialogInterface);
    }

}
