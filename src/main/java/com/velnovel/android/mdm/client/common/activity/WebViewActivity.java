/*
 * Shows a web page in a WebView and decides, for each navigation, whether the view may follow a
 * link. onCreate takes the page from the intent's content_url extra, falling back to a built-in
 * terms address. It then enables JavaScript and DOM storage and installs UrlLoadingWebViewClient.
 * That client checks connectivity first: when offline it queues a no-internet dialog and blocks
 * the load. Otherwise mailto links go to an external app, the rating address opens the feedback
 * screen and closes this one, and any other address is loaded into the same view. The done button
 * and the back key both finish the activity.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.view.CustomTypeFaceButton;

import java.util.Objects;
import java.util.regex.Pattern;

public class WebViewActivity extends UsageViewBaseActivity {

    /**
     * Inner, non-static class, so it can use the activity's connectivity manager, dialog queue,
     * startActivity and finish.
     */
    public final class UrlLoadingWebViewClient extends WebViewClient {

        @Override
        public final boolean shouldOverrideUrlLoading(
                WebView inView,
                String inUrl) {

            Objects.toString(Uri.parse(inUrl));

            boolean isOffline = false;
            NetworkInfo activeNetwork = getConnectivityManager().getActiveNetworkInfo();

            // Both a missing active network and one that exists but is not connected count as
            // offline.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                isOffline = false;
            }

            else {
                isOffline = true;
            }

            if (isOffline)
                enqueueDialog(AppDialog.newInstance(DialogType.NoInternetDialog, null), false);

            // Don't load any URL if we're offline!
            if (isOffline) {
                // Returning true tells the WebView the navigation was handled here, so nothing is
                // loaded.
                return true;
            }
            else if (Pattern.compile("^mailto")
                    .matcher(Uri.parse(inUrl).toString())
                    .find())
            {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(inUrl)));
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles mailto links, so the tap does nothing.
                }
                // Handled in both outcomes, so the WebView never tries to load a mailto address
                // itself.
                return true;
            }
            else if (inUrl.equals(WEB_VIEW_GO_TO_RATE)) {
                // Exact string match against WEB_VIEW_GO_TO_RATE, so the same host with an added
                // path or trailing slash falls to the last branch.
                startActivity(new Intent(WebViewActivity.this, FeedbackLauncherActivity.class));
                finish();
            } else {
                inView.loadUrl(inUrl);
            }
            // The rate branch and the default branch both reach this return of false.
            return false;
        }
    }

    /**
     * Navigating to exactly this address opens the feedback screen instead of a page.
     */
    private static final String WEB_VIEW_GO_TO_RATE = "https://datapanel.example";

    @Override
    public final void reloadUsageData() {
        // No usage data is shown on this screen, so a reload only clears the loading state.
        setLoading(false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the view
        setContentView(R.layout.web_view);

        String url = "https://datapanel.example/panel-terms";
        // Any extras bundle makes content_url replace the default terms page.
        if (getIntent().getExtras() != null) {
            url = (String) (getIntent().getExtras().get("content_url"));
        }

        CustomTypeFaceButton done = (CustomTypeFaceButton) findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }

        });

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new UrlLoadingWebViewClient());
    }

    @Override
    public final void onBackPressed() {
        // Back closes the screen rather than stepping back through pages visited in the WebView.
        finish();
    }

    @Override
    public final boolean isNotAlarmsScreen() {
        return false;
    }
}
