/*
 * Clickable text span that opens its URL in the in-app web view screen and styles the link text
 * from the current theme. A click on the terms-of-service or privacy-policy URL also logs a
 * matching analytics event first. Each of those URLs matches either the address set in resources
 * or one fixed alternate address.
 */
package app.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsTracker;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.AboutActivity;
import com.velnovel.android.mdm.client.common.activity.WebViewActivity;
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum;

public final class LinkSpan extends ClickableSpan {
    public final AnalyticsTracker analyticsTracker;
    public final Activity activity;
    public final String url;

    public LinkSpan(AboutActivity activity, String url, AnalyticsTracker analyticsTracker) {
        this.activity = activity;
        this.url = url;
        this.analyticsTracker = analyticsTracker;
    }

    @Override
    public void onClick(@NonNull View view) {
        String privacyUrl = view.getContext().getString(R.string.as_consent_url_privacy_policy);
        String termsUrl = view.getContext().getString(R.string.as_consent_url_terms_of_service);
        // Any other URL logs nothing but is still opened below.
        if (url.equals(termsUrl) || url.equals("https://company.example/panel-terms")) {
            analyticsTracker.logEvent(FirebaseEventsEnum.EVENT_TERMS_OF_SERVICE_LANDED);
        } else if (url.equals(privacyUrl) || url.equals("https://company.example/utility-and-gaming-apps-privacy")) {
            analyticsTracker.logEvent(FirebaseEventsEnum.EVENT_PRIVACY_POLICY_LANDED);
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        // The address travels under the key "content_url", which the receiving screen must read
        // under the same key.
        intent.putExtra("content_url", url);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        Resources.Theme currentTheme = activity.getTheme();
        TypedValue typedValue = new TypedValue();
        // Resolving with resolveRefs true follows references, so typedValue.data holds the final
        // value used as the color below.
        currentTheme.resolveAttribute(android.R.attr.textColorLink, typedValue, true);
        ds.setColor(typedValue.data);
        ds.setUnderlineText(false);
        // Style 1 is Typeface.BOLD, so the link keeps the current family but is drawn bold and
        // without an underline.
        ds.setTypeface(Typeface.create(ds.getTypeface(), 1));
    }
}
