/*
 * Finds the eleven views of a form under a given root and keeps them in final fields. These are a
 * category spinner, an email field and a description field, each with a header text and a check
 * image, plus a chevron image for the category and a title text. The static bind method is the way
 * in, and the constructor only stores what it is given without checks of its own. A successful
 * bind returns a binding with every field non-null, and there is no partial result.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBindings;

import com.velnovel.android.mdm.R;

public final class FormBinding {
    @NonNull
    public final AppCompatSpinner category;

    @NonNull
    public final ImageView categoryCheck;

    @NonNull
    public final ImageView categoryChevron;

    @NonNull
    public final TextView categoryHeader;

    @NonNull
    public final EditText description;

    @NonNull
    public final ImageView descriptionCheck;

    @NonNull
    public final TextView descriptionHeader;

    @NonNull
    public final EditText email;

    @NonNull
    public final ImageView emailCheck;

    @NonNull
    public final TextView emailHeader;

    @NonNull
    public final TextView titleTextView;

    /**
     * Stores the views as passed; the null contract rests on the annotations alone, so a direct
     * caller must supply all eleven.
     */
    public FormBinding(@NonNull AppCompatSpinner category, @NonNull ImageView categoryCheck,
        @NonNull ImageView categoryChevron, @NonNull TextView categoryHeader,
        @NonNull EditText description, @NonNull ImageView descriptionCheck,
        @NonNull TextView descriptionHeader, @NonNull EditText email,
        @NonNull ImageView emailCheck, @NonNull TextView emailHeader,
        @NonNull TextView titleTextView) {
        this.category = category;
        this.categoryCheck = categoryCheck;
        this.categoryChevron = categoryChevron;
        this.categoryHeader = categoryHeader;
        this.description = description;
        this.descriptionCheck = descriptionCheck;
        this.descriptionHeader = descriptionHeader;
        this.email = email;
        this.emailCheck = emailCheck;
        this.emailHeader = emailHeader;
        this.titleTextView = titleTextView;
    }

    /**
     * Looks up the form views below rootView. The first missing view stops the lookup and its
     * resource name is reported.
     */
    @NonNull
    public static FormBinding bind(@NonNull View rootView) {
        // The id variable is reassigned just before each lookup, so when a lookup returns null and
        // control drops out of the nested ifs, id still holds the id being searched for. For
        // example, if the spinner and the category check image are found but the chevron is not,
        // id equals R.id.category_chevron at the throw.
        int id = R.id.category;
        // The lookup order is the order of the nested ifs, and it decides which view is reported
        // when several are missing: with both the email field and the title absent, only the email
        // field is named.
        AppCompatSpinner category = ViewBindings.findChildViewById(rootView, id);
        if (category != null) {
            id = R.id.category_check;
            ImageView categoryCheck = ViewBindings.findChildViewById(rootView, id);
            if (categoryCheck != null) {
                id = R.id.category_chevron;
                ImageView categoryChevron = ViewBindings.findChildViewById(rootView, id);
                if (categoryChevron != null) {
                    id = R.id.category_header;
                    TextView categoryHeader = ViewBindings.findChildViewById(rootView, id);
                    if (categoryHeader != null) {
                        id = R.id.description;
                        EditText description = ViewBindings.findChildViewById(rootView, id);
                        if (description != null) {
                            id = R.id.description_check;
                            ImageView descriptionCheck = ViewBindings.findChildViewById(rootView, id);
                            if (descriptionCheck != null) {
                                id = R.id.description_header;
                                TextView descriptionHeader = ViewBindings.findChildViewById(rootView, id);
                                if (descriptionHeader != null) {
                                    id = R.id.email;
                                    EditText email = ViewBindings.findChildViewById(rootView, id);
                                    if (email != null) {
                                        id = R.id.email_check;
                                        ImageView emailCheck = ViewBindings.findChildViewById(rootView, id);
                                        if (emailCheck != null) {
                                            id = R.id.email_header;
                                            TextView emailHeader = ViewBindings.findChildViewById(rootView, id);
                                            if (emailHeader != null) {
                                                id = R.id.title_text_view;
                                                TextView titleTextView = ViewBindings.findChildViewById(rootView, id);
                                                if (titleTextView != null) {
                                                    // Reached only when all eleven lookups have
                                                    // succeeded, with the views passed in constructor
                                                    // parameter order.
                                                    return new FormBinding(category, categoryCheck, categoryChevron,
                                                            categoryHeader, description, descriptionCheck, descriptionHeader,
                                                            email, emailCheck, emailHeader, titleTextView);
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
        // Turns the numeric id into its full resource name so that the message is readable; this
        // runs only on the failure path.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing with an exception instead of returning null means callers never receive a
        // half-built binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
