/*
 * Builds an about screen showing the app version, the user identifier and a privacy-policy link,
 * plus help and rate buttons. onCreateView inflates the layout hidden, then onViewCreated reads
 * the privacy URL and user GUID from the arguments, fills the texts, registers this fragment for
 * clicks and shows the view. One onClick handles every registered view by id and reads the
 * userGuid stored in onViewCreated.
 */
package app.dataplan.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.AboutActivity;
import com.velnovel.android.mdm.client.common.activity.WebViewActivity;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.view.CustomTextView;
import com.velnovel.android.mdm.client.common.view.IcomoonIconButton;

import app.analytics.AnalyticsTracker;
import app.plan.view.AboutHost;
import app.utils.LinkSpan;

public class AboutFragment extends HiltBaseFragment
        implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance; the rate branch casts it to AboutActivity,
     * so it must hold one before that button is tapped.
     */
    public static AboutHost aboutHost;
    public IcomoonIconButton rateButton, helpButton;
    public TextView versionText, userIdText;
    public AboutActivity activity;
    public String privacyPolicyUrl, userGuid;
    public Resources resources;
    /**
     * Built on the first onViewCreated and reused afterwards, so it keeps the URL, activity and
     * tracker it was first given.
     */
    public LinkSpan privacyLinkSpan;
    public View rootView;
    public AnalyticsTracker analyticsTracker;

    public AboutFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException for any other host; the stored activity is later handed to the
        // privacy LinkSpan.
        activity = (AboutActivity) context;
    }


    @Override
    public final void onClick(View view) {
        // Only the help, rate and user-id views use this listener; any other id falls through with
        // no action.
        int id = view.getId();

        if (id == R.id.go_to_help_center) {

            Intent launchWebActivity = new Intent(getActivity(), WebViewActivity.class);
            launchWebActivity.putExtra("content_url", "https://helpcenter.example");
            startActivity(launchWebActivity);

        } else if (id == R.id.rate_our_app) {

            ((AboutActivity) aboutHost).showDialogOfType(DialogType.RateTheAppDialog);

        } else if (id == R.id.user_id_text) {



            // requireContext throws IllegalStateException if the fragment is detached when the
            // click arrives.
            Context context = requireContext();

            boolean success = false;
            // Copy the user identifier to the clipboard
            final ClipData clipData = ClipData.newPlainText("UserID", userGuid);

            final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            // getSystemService can return null, so the clip is set only when a manager exists, and
            // the toast reports which case happened.
            success = clipboardManager != null;

            if (success)
                clipboardManager.setPrimaryClip(clipData);

            Toast.makeText(context, success ? R.string.CopyUserIdentifierSuccess : R.string.CopyUserIdentifierError, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.about, container, false);
        // Stays invisible until onViewCreated has filled every field.
        rootView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept when the package lookup throws NameNotFoundException; with no activity the text
        // becomes Unknown Version instead.
        String currentVersionName = "8.0.0";
        resources = getResources();

        // Bundle.getString returns the given default when a key is absent, so a missing URL falls
        // back to the consent resource and a missing GUID to an empty string.
        if (getArguments() != null) {
            privacyPolicyUrl = getArguments().getString("extra.pp.url", requireContext().getString(R.string.as_consent_url_privacy_policy));
            userGuid = getArguments().getString("extra.guid", "");
        } else {
            privacyPolicyUrl = requireContext().getString(R.string.as_consent_url_privacy_policy);
            userGuid = "";
        }

        rateButton = (IcomoonIconButton) rootView.findViewById(R.id.rate_our_app);
        helpButton = (IcomoonIconButton) rootView.findViewById(R.id.go_to_help_center);
        versionText = (TextView) rootView.findViewById(R.id.version_text);
        userIdText = (TextView) rootView.findViewById(R.id.user_id_text);

        try {
            currentVersionName = (getActivity() != null) ? getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName : "Unknown Version";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionText.setText(String.format(resources.getString(R.string.VersionCaption), currentVersionName));
        userIdText.setText(resources.getString(R.string.UserIdentifier, userGuid));

        rateButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        userIdText.setOnClickListener(this);

        CustomTextView privacyPolicy = rootView.findViewById(R.id.privacy_policy);
        String privacyPolicyString = getResources().getString(R.string.PrivacyPolicy);

        String aboutFormatString = String.format(resources.getString(R.string.LinkToExternalSite), privacyPolicyString);
        // Finds the privacy text inside the formatted sentence so only that part becomes a link;
        // if the caption were "See %s" and the title "Privacy", the text is "See Privacy",
        // startPoint is 4 and the span covers 4 to 11. The caption must contain the title, since
        // indexOf returns -1 otherwise and setSpan rejects it.
        int startPoint = aboutFormatString.indexOf(privacyPolicyString);

        final SpannableString privacyPolicySpannableString = new SpannableString(aboutFormatString);

        if (this.privacyLinkSpan == null)
            this.privacyLinkSpan = new LinkSpan(activity, this.privacyPolicyUrl, this.analyticsTracker);
        privacyPolicySpannableString.setSpan(this.privacyLinkSpan, startPoint, startPoint + privacyPolicyString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps on to the clickable span.
        privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        privacyPolicy.setText(privacyPolicySpannableString);

        this.rootView.setVisibility(View.VISIBLE);

    }

}
