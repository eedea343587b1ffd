package com.velnovel.android.mdm.gui.fragment;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnovel.android.mdm.AppResources.ColorIds;
import com.velnovel.android.mdm.AppResources.DrawableIds;
import com.velnovel.android.mdm.AppResources.StringIds;
import com.velnovel.android.mdm.AppResources.ViewIds;
import com.velnovel.android.mdm.gui.view.SwitcherView;
import com.velnovel.android.mdm.gui.view.SwitcherView.PositionListener;
import com.velnovel.android.mdm.gui.view.SwitcherView.SwitchPosition;

/**
 * Wires the plan switcher and its two labels to a PlanSettingsFragment. The fields are filled in
 * by create() after construction, so a helper built any other way has null views and resources.
 */
public class PlanSettingsFragmentHelper {

    // ******************************
    // Inner listeners
    // ******************************

    /**
     * A class that listens to changes to the preference switcher.
     */
    private final class SwitchListener implements
            SwitcherView.PositionListener {

        @Override
        public final void onPositionChanged(SwitchPosition newPosition) {

            // LEFT turns unlimited off. Any other position, RIGHT included, turns it on, which
            // matches isSwitchRight().
            if (newPosition == SwitchPosition.LEFT) {
                fragment.onUnlimitedChanged(false);
            } else {
                fragment.onUnlimitedChanged(true);
            }
        }
    }

    // ******************************
    // Protected members
    // ******************************

    protected PlanSettingsFragment fragment;
    protected Resources resources;
    protected LinearLayout detailsLayout;
    private TextView leftLabel;
    private TextView rightLabel;
    private SwitcherView switcher;

    /**
     * Creates a PlanSettingsFragmentHelper, using the operator-specific
     * subclass if one exists.
     * 
     * @param resources
     *            The app's resources
     * @param fragment
     *            The PlanSettingsFragment to help
     * @param mainView
     *            The view of the fragment being inflated
     * @return A PlanSettingsFragmentHelper with the given parameters
     */
    public static PlanSettingsFragmentHelper create(Resources resources,
            PlanSettingsFragment fragment, View mainView) {

        PlanSettingsFragmentHelper helper = null;
        try {
            // Looks for an operator-specific subclass in this package by name. To be used it needs
            // a public no-argument constructor and must extend this class.
            Class<?> helperClass = Class.forName(PlanSettingsFragmentHelper.class.getPackage().getName()
                    + ".OperatorPlanSettingsFragmentHelper");
            // Any failure is swallowed: class absent, not instantiable, or failed cast. Since the
            // cast runs before the assignment, helper stays null and the base class is used.
            helper = (PlanSettingsFragmentHelper) helperClass.newInstance();
        } catch (Exception e) {
        }

        if (helper == null) {
            helper = new PlanSettingsFragmentHelper();
        }

        // Set after construction, so a subclass constructor cannot rely on resources, fragment or
        // any view.
        helper.resources = resources;
        helper.fragment = fragment;

        // Find views
        helper.leftLabel = (TextView) mainView.findViewById(ViewIds.plan_left_label);
        // These lookups are not null-checked. The inflated layout must contain all of these ids,
        // or the listener and label calls below throw NullPointerException.
        helper.rightLabel = (TextView) mainView.findViewById(ViewIds.plan_right_label);
        helper.switcher = (SwitcherView) mainView.findViewById(ViewIds.plan_switcher);

        // Default listeners for when user taps on the preference switch labels
        helper.leftLabel.setOnClickListener(helper.fragment.new IntervalButtonListener(0));
        // Inner-class instances of the fragment, so each label listener holds a reference to that
        // fragment.
        helper.rightLabel.setOnClickListener(helper.fragment.new IntervalButtonListener(
                -1));
        helper.detailsLayout = (LinearLayout) mainView.findViewById(ViewIds.plan_details_layout);

        // Default strings for preference switch labels
        helper.switcher.setLabels(helper.resources
                .getString(StringIds.plan_switcher_left), helper.resources
                .getString(StringIds.plan_switcher_right));
        // Argument order is left, left selected, right, right selected.
        helper.switcher.setDrawables(
                DrawableIds.switcher_left,
                DrawableIds.switcher_left_selected,
                DrawableIds.switcher_right,
                DrawableIds.switcher_right_selected);
        helper.switcher.setPositionListener(helper.new SwitchListener());

        return helper;
    }

    // ******************************
    // Protected methods
    // ******************************

    /**
     * Sets the visibility of the details layout to appear or disappear.
     * 
     * @param isVisible
     *            If true, views will appear. If false, views will
     *            disappear.
     */
    protected final void setDetailsVisible(boolean isVisible) {

        // Show
        if (isVisible) {
            this.detailsLayout.setVisibility(View.VISIBLE);
        }
        // Hide
        else {
            this.detailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set preference switch placement.
     * 
     * @param state
     *            false = left position, true = right position
     */
    protected final void setSwitchPosition(boolean state) {

        // The listener is detached while the position is set from code. This keeps restoring a
        // stored state from calling fragment.setUnlimited back; a new listener is attached
        // afterwards.
        this.switcher.setPositionListener((PositionListener) null);
        if (state) {
            switcher.setPosition(SwitchPosition.RIGHT);
        } else {
            switcher.setPosition(SwitchPosition.LEFT);
        }
        switcher.setPositionListener(this.new SwitchListener());
    }

    /**
     * @return true if the switch is not in the left-hand position
     */
    protected final boolean isSwitchRight() {

        return (this.switcher.getPosition() != SwitchPosition.LEFT);
    }

    /**
     * Highlights the left label.
     */
    protected final void highlightLeft() {

        // Color background
        this.leftLabel.setBackgroundResource(DrawableIds.label_selected_background);
        // The selected side gets the drawable background and the other side a flat color that
        // replaces any drawable. highlightRight() is the mirror image.
        this.rightLabel.setBackgroundColor(this.resources
                .getColor(ColorIds.label_background));

        // Color text
        this.leftLabel.setTextColor(this.resources.getColor(ColorIds.label_selected_text));
        this.rightLabel.setTextColor(this.resources.getColor(ColorIds.label_text));
    }

    /**
     * Highlights the right label.
     */
    protected final void highlightRight() {

        // Color background
        this.leftLabel.setBackgroundColor(this.resources
                .getColor(ColorIds.label_background));
        this.rightLabel.setBackgroundResource(DrawableIds.label_selected_background);

        // Color text
        this.leftLabel.setTextColor(this.resources.getColor(ColorIds.label_text));
        this.rightLabel.setTextColor(this.resources.getColor(ColorIds.label_selected_text));
    }
}
