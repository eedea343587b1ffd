/*
 * Inflates the fragment_hibernation layout and exposes its root and five child views as final
 * fields. inflate looks up eight children one after another, each inside the check of the one
 * before. It builds the binding only when all eight are found. Otherwise it throws a
 * NullPointerException that names the first missing view. Three of the eight, buttons_layout,
 * hibernationToggleContainer and title, must exist but are not kept.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.lorsatia.appsupport.view.DAHibernationDisableView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.velnovel.android.mdm.R;

public final class HibernationBinding {
    @NonNull
    public final LinearLayoutCompat rootView;
    @NonNull
    public final TextView bodyText;
    @NonNull
    public final MaterialButton goToSettingsButton;
    @NonNull
    public final MaterialToolbar toolbar;
    @NonNull
    public final ImageView image;
    @NonNull
    public final MaterialButton maybeLaterButton;

    /**
     * Stores the arguments as given, with no lookup or check; inflate is the path that finds and
     * verifies them first.
     */
    public HibernationBinding(@NonNull LinearLayoutCompat rootView, @NonNull TextView bodyText, @NonNull MaterialButton goToSettingsButton, @NonNull MaterialToolbar toolbar, @NonNull ImageView image, @NonNull MaterialButton maybeLaterButton) {
        this.rootView = rootView;
        this.bodyText = bodyText;
        this.goToSettingsButton = goToSettingsButton;
        this.toolbar = toolbar;
        this.image = image;
        this.maybeLaterButton = maybeLaterButton;
    }

    @NonNull
    public static HibernationBinding inflate(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false, so viewGroup, which may be null, only supplies layout parameters,
        // and the returned root is not added to it.
        View view = layoutInflater.inflate(R.layout.fragment_hibernation, viewGroup, false);
        // id of the view that is checked; reported when it is missing
        int id = R.id.body_text;
        // Each lookup searches the inflated view's children for one id and casts the result. A
        // view of another type throws ClassCastException rather than the missing-view error.
        TextView bodyText = (TextView) ViewBindings.findChildViewById(view, id);
        if (bodyText != null) {
            // buttons_layout, hibernationToggleContainer and title are looked up only to require
            // them; none of them is passed to the constructor.
            id = R.id.buttons_layout;
            LinearLayout buttonsLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (buttonsLayout != null) {
                id = R.id.go_to_settings_button;
                MaterialButton button = (MaterialButton) ViewBindings.findChildViewById(view, id);
                if (button != null) {
                    id = R.id.hibernationToggleContainer;
                    DAHibernationDisableView toggleContainer = (DAHibernationDisableView) ViewBindings.findChildViewById(view, id);
                    if (toggleContainer != null) {
                        id = R.id.hibernation_toolbar;
                        MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, id);
                        if (toolbar != null) {
                            // The image and title ids come from another package's R class, so the
                            // layout must use those same ids for these checks to pass.
                            id = com.appsflyer.R.id.image;
                            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (imageView != null) {
                                id = R.id.maybe_later_button;
                                MaterialButton mayBeLaterButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                if (mayBeLaterButton != null) {
                                    id = com.appsflyer.R.id.title;
                                    TextView title = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (title != null) {
                                        // The cast requires the layout's root to be a
                                        // LinearLayoutCompat; any other root type throws
                                        // ClassCastException here.
                                        return new HibernationBinding((LinearLayoutCompat) view, bodyText, button, toolbar, imageView, mayBeLaterButton);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the id of the check that failed, so the message names the first missing
        // view. For example, if only the toolbar is absent, the message ends with the full
        // resource name of hibernation_toolbar.
        String xmlResID = view.getResources().getResourceName(id);
        NullPointerException exception = new NullPointerException("Missing required view with ID: ".concat(xmlResID));
        throw exception;
    }
}
