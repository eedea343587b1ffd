/*
 * Inflates the fragment_hibernation_optimised layout and binds its root plus eleven of its views.
 * inflate runs thirty-four lookups in a fixed order, each inside the check of the one before. It
 * builds the binding only when every lookup returns a view. The first null skips to the end, where
 * a NullPointerException names that view's resource. Many looked-up views, such as the arrow and
 * battery images, the cards, the divider and the scroll view, must exist for inflate to succeed
 * but are not kept, and the constructor copies its twelve arguments into the final fields without
 * checks.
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
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.velnovel.android.mdm.R;

public final class HibernationOptimisedBinding {
    /**
     * The inflated layout's own root, not found by id; inflate casts it to LinearLayoutCompat.
     */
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
     * Filled from the view with id othersView.
     */
    @NonNull
    public final ConstraintLayout othersLayout;
    @NonNull
    public final TextView removePermissionText;
    /**
     * Filled from rightSettingsTitle; the rightView card checked right after it is not kept.
     */
    @NonNull
    public final TextView rightSettingsTitle;
    /**
     * Filled from the sureSettingTitle view; the sureSettingTitle2 view is required by inflate but
     * is not stored anywhere.
     */
    @NonNull
    public final TextView sureSettingTitle;
    /**
     * Filled from the toggle_off text view, not from toggle_off_image.
     */
    @NonNull
    public final TextView toggleOffText;
    /**
     * Filled from the view with id xiaomiView.
     */
    @NonNull
    public final ConstraintLayout xiaomiLayout;

    /**
     * Arguments map by position, not by their names: constraintLayout is the LinearLayoutCompat
     * root, constraintLayout_2 becomes othersLayout and xiaomi_layout becomes xiaomiLayout. No
     * argument is checked here, so the non-null contract depends on the caller.
     */
    public HibernationOptimisedBinding(@NonNull LinearLayoutCompat constraintLayout,
                                       @NonNull TextView textView,
                                       @NonNull MaterialButton button,
                                       @NonNull MaterialToolbar toolbar2,
                                       @NonNull ImageView imageBox,
                                       @NonNull MaterialButton mayBeLaterButton,
                                       @NonNull ConstraintLayout constraintLayout_2,
                                       @NonNull TextView removePermissionText2,
                                       @NonNull TextView rightSettingsTitle2,
                                       @NonNull TextView sureSettingTitle2,
                                       @NonNull TextView toggleOffText2,
                                       @NonNull ConstraintLayout xiaomi_layout) {
        this.rootView = constraintLayout;
        this.bodyText = textView;
        this.goToSettingsButton = button;
        this.toolbar = toolbar2;
        this.image = imageBox;
        this.maybeLaterButton = mayBeLaterButton;
        this.othersLayout = constraintLayout_2;
        this.removePermissionText = removePermissionText2;
        this.rightSettingsTitle = rightSettingsTitle2;
        this.sureSettingTitle = sureSettingTitle2;
        this.toggleOffText = toggleOffText2;
        this.xiaomiLayout = xiaomi_layout;
    }

    /**
     * Never returns null: the result is either a binding with every field set or a thrown
     * exception.
     */
    @NonNull
    public static HibernationOptimisedBinding inflate(@NonNull LayoutInflater inflater, ViewGroup viewGroup) {
        // attachToRoot is false, so viewGroup, which may be null, only supplies layout parameters,
        // and the returned root is not added to it.
        View view = inflater.inflate(R.layout.fragment_hibernation_optimised, viewGroup, false);
        // id of the view that is checked; reported when it is missing
        int id = R.id.arrow_down;
        // Each lookup searches the inflated view's children for one id and casts the result. A
        // view of the wrong type throws ClassCastException here rather than the missing-view
        // error.
        ImageView arrowDown = (ImageView) ViewBindings.findChildViewById(view, id);
        if (arrowDown != null) {
            id = R.id.arrow_down_2;
            ImageView arrowDown2 = (ImageView) ViewBindings.findChildViewById(view, id);
            if (arrowDown2 != null) {
                // The arrow and battery images in this run are only required. Removing any one
                // from the layout makes every inflate throw, even though no field uses it.
                id = R.id.arrow_right;
                ImageView arrowRight = (ImageView) ViewBindings.findChildViewById(view, id);
                if (arrowRight != null) {
                    id = R.id.battery_arrow_right;
                    ImageView batteryArrowRight = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (batteryArrowRight != null) {
                        // batteryClose and battery_restriction are checked as ImageViews, so
                        // changing either to another view type in the layout fails the cast.
                        id = R.id.batteryClose;
                        ImageView batteryClose = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (batteryClose != null) {
                            id = R.id.battery_restriction;
                            ImageView batteryRestriction = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (batteryRestriction != null) {
                                id = R.id.batterySaver;
                                TextView batterySaver = (TextView) ViewBindings.findChildViewById(view, id);
                                if (batterySaver != null) {
                                    // batterySaverView must be a ConstraintLayout, yet unlike
                                    // othersView and xiaomiView it is not stored.
                                    id = R.id.batterySaverView;
                                    ConstraintLayout batterySaverView = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                    if (batterySaverView != null) {
                                        id = R.id.battery_toggle_on_enabled;
                                        ImageView batteryToogleOnEnabled = (ImageView) ViewBindings.findChildViewById(view, id);
                                        if (batteryToogleOnEnabled != null) {
                                            // body_text is the first lookup whose result is kept;
                                            // it becomes bodyText.
                                            id = R.id.body_text;
                                            TextView bodyText = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (bodyText != null) {
                                                id = R.id.buttons_layout;
                                                LinearLayout buttonsLayout = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                                if (buttonsLayout != null) {
                                                    // divider is the only lookup without a cast, so a
                                                    // view of any type passes.
                                                    id = R.id.divider;
                                                    View divider = ViewBindings.findChildViewById(view, id);
                                                    if (divider != null) {
                                                        // go_to_settings_button is kept as
                                                        // goToSettingsButton; the go_to_settings_text view
                                                        // checked after it is only required.
                                                        id = R.id.go_to_settings_button;
                                                        MaterialButton goToSettingsButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                                        if (goToSettingsButton != null) {
                                                            id = R.id.go_to_settings_text;
                                                            TextView goToSettingsText = (TextView) ViewBindings.findChildViewById(view, id);
                                                            if (goToSettingsText != null) {
                                                                // hibernation_scroll_view must be a
                                                                // NestedScrollView, but the binding keeps no
                                                                // reference to it, so code that needs the scroll
                                                                // view has to look it up again.
                                                                id = R.id.hibernation_scroll_view;
                                                                NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(view, id);
                                                                if (scrollView != null) {
                                                                    id = R.id.hibernation_toolbar;
                                                                    MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(view, id);
                                                                    if (toolbar != null) {
                                                                        // image and title take their ids from another
                                                                        // package's R class, so the layout has to use those
                                                                        // same ids for these checks to pass.
                                                                        id = com.appsflyer.R.id.image;
                                                                        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                        if (imageView != null) {
                                                                            id = R.id.leftView;
                                                                            // leftView, removePermission and rightView are
                                                                            // CardViews that are required as checks only.
                                                                            CardView leftView = (CardView) ViewBindings.findChildViewById(view, id);
                                                                            if (leftView != null) {
                                                                                // maybe_later_button is kept; noRestriction and
                                                                                // recommended, checked after it, are only required.
                                                                                id = R.id.maybe_later_button;
                                                                                MaterialButton maybeLaterButton = (MaterialButton) ViewBindings.findChildViewById(view, id);
                                                                                if (maybeLaterButton != null) {
                                                                                    id = R.id.noRestriction;
                                                                                    TextView noRestriction = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                    if (noRestriction != null) {
                                                                                        // othersView is kept and exposed as othersLayout.
                                                                                        id = R.id.othersView;
                                                                                        ConstraintLayout othersView = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                                                                        if (othersView != null) {
                                                                                            id = R.id.recommended;
                                                                                            TextView recommended = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                            if (recommended != null) {
                                                                                            // These checks share one indentation level but still
                                                                                            // nest: each if encloses the next, and all of them
                                                                                            // close in the single run of braces after the
                                                                                            // return.
                                                                                            id = R.id.removePermission;
                                                                                            CardView removePermission = (CardView) ViewBindings.findChildViewById(view, id);
                                                                                            if (removePermission != null) {
                                                                                            // removePermissionText is kept, while the
                                                                                            // removePermission card checked just before it is
                                                                                            // not.
                                                                                            id = R.id.removePermissionText;
                                                                                            TextView removePermissionText = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                            if (removePermissionText != null) {
                                                                                            id = R.id.rightSettingsTitle;
                                                                                            TextView rightSettingsTitle = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                            if (rightSettingsTitle != null) {
                                                                                            id = R.id.rightView;
                                                                                            CardView rightView = (CardView) ViewBindings.findChildViewById(view, id);
                                                                                            if (rightView != null) {
                                                                                            // sureSettingTitle is kept; sureSettingTitle2,
                                                                                            // looked up next, is only required.
                                                                                            id = R.id.sureSettingTitle;
                                                                                            TextView sureSettingsTitle = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                            if (sureSettingsTitle != null) {
                                                                                            id = R.id.sureSettingTitle2;
                                                                                            TextView sureSettingsTitle2 = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                            if (sureSettingsTitle2 != null) {
                                                                                            // title is required to exist but has no field on the
                                                                                            // binding.
                                                                                            id = com.appsflyer.R.id.title;
                                                                                            TextView title = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                            if (title != null) {
                                                                                            // toggle_off is stored as toggleOffText; the three
                                                                                            // toggle images that follow are only required.
                                                                                            id = R.id.toggle_off;
                                                                                            TextView toggleOff = (TextView) ViewBindings.findChildViewById(view, id);
                                                                                            if (toggleOff != null) {
                                                                                            id = R.id.toggle_off_image;
                                                                                            ImageView toggleOffImage = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                            if (toggleOffImage != null) {
                                                                                            id = R.id.toggle_on_enabled;
                                                                                            ImageView toggleOnEnabled = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                            if (toggleOnEnabled != null) {
                                                                                            id = R.id.toggle_on_image;
                                                                                            ImageView toggleOnImage = (ImageView) ViewBindings.findChildViewById(view, id);
                                                                                            if (toggleOnImage != null) {
                                                                                            // xiaomiView is the last check and becomes
                                                                                            // xiaomiLayout.
                                                                                            id = R.id.xiaomiView;
                                                                                            ConstraintLayout xiaomiView = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
                                                                                            if (xiaomiView != null) {
                                                                                                // Argument order must match the constructor's
                                                                                                // positions. For example, othersView fills the
                                                                                                // seventh slot, othersLayout, and toggleOff fills
                                                                                                // the eleventh, toggleOffText. The root cast throws
                                                                                                // ClassCastException if the layout's root is not a
                                                                                                // LinearLayoutCompat.
                                                                                                return new HibernationOptimisedBinding((LinearLayoutCompat) view, bodyText, goToSettingsButton, toolbar, imageView, maybeLaterButton, othersView, removePermissionText, rightSettingsTitle, sureSettingsTitle, toggleOff, xiaomiView);
                                                                                            }}}}}}}}}}}}}
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a failed check, with id still set to that check's id. For example, if
        // every view up to leftView exists but maybe_later_button does not, the message ends with
        // the full resource name of maybe_later_button.
        String resourceID = view.getResources().getResourceName(id);
        NullPointerException exception = new NullPointerException("Missing required view with ID: ".concat(resourceID));
        throw exception;
    }
}
