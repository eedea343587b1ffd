/*
 * Binds the activity_feedback layout to seven child views and a private root. inflate checks the
 * children in a fixed nested order. Instead of storing the feedback_form view, it wraps it in a
 * FormBinding and exposes that nested binding. The root stays private and is reached only through
 * getRoot.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.velnovel.android.mdm.R;

public final class LoadingLayoutBinding {
    /**
     * Private, unlike the other fields; callers reach it through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button addScreenshotButton;
    @NonNull
    public final LinearLayout buttonsLayout;
    @NonNull
    public final NestedScrollView container;
    /**
     * A nested binding built by FormBinding.bind over the feedback_form view, not the view itself.
     */
    @NonNull
    public final FormBinding feedbackForm;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final Button submitButton;
    @NonNull
    public final Toolbar toolbar;

    /**
     * The argument order sets the mapping: button becomes addScreenshotButton and button2 becomes
     * submitButton.
     */
    public LoadingLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button button, @NonNull LinearLayout buttonslayout, @NonNull NestedScrollView container, @NonNull FormBinding binding, @NonNull ProgressBar progress, @NonNull Button button2, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.addScreenshotButton = button;
        this.buttonsLayout = buttonslayout;
        this.container = container;
        this.feedbackForm = binding;
        this.progress = progress;
        this.submitButton = button2;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates activity_feedback without a parent. The first missing view stops the lookup and its
     * resource name is reported.
     */
    @NonNull
    public static LoadingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the layout parameters the XML sets on the root are not applied, so
        // the caller supplies them when adding the root to a container.
        View view = inflater.inflate(R.layout.activity_feedback, null, false);
        int id = R.id.add_screenshot_button;
        // findChildViewById is generic here, so the view type comes from the variable. A view of
        // another type fails with ClassCastException at this assignment rather than returning
        // null.
        Button addScreenshotButton = ViewBindings.findChildViewById(view, id);
        if (addScreenshotButton != null) {
            id = R.id.buttons_layout;
            LinearLayout buttonsLayout = ViewBindings.findChildViewById(view, id);
            if (buttonsLayout != null) {
                id = R.id.container;
                NestedScrollView container = ViewBindings.findChildViewById(view, id);
                if (container != null) {
                    id = R.id.feedback_form;
                    View feedbackForm = ViewBindings.findChildViewById(view, id);
                    if (feedbackForm != null) {
                        // bind runs as soon as feedback_form is found, before the remaining
                        // lookups, so anything it throws comes before any missing-view error for
                        // later ids.
                        FormBinding form = FormBinding.bind(feedbackForm);
                        id = R.id.progress;
                        ProgressBar progress = ViewBindings.findChildViewById(view, id);
                        if (progress != null) {
                            id = R.id.submit_button;
                            Button submitButton = ViewBindings.findChildViewById(view, id);
                            if (submitButton != null) {
                                id = R.id.toolbar;
                                Toolbar toolbar = ViewBindings.findChildViewById(view, id);
                                if (toolbar != null) {
                                    // The cast requires the layout's root to be a
                                    // ConstraintLayout; any other root type throws
                                    // ClassCastException here.
                                    return new LoadingLayoutBinding((ConstraintLayout) view, addScreenshotButton, buttonsLayout, container, form, progress, submitButton, toolbar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // id is the last one assigned, so the message names the first missing view. For example,
        // if submit_button is absent, the message names submit_button, and every view checked
        // before it was found.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
