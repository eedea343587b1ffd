/*
 * Builds the About screen from a scroll view layout, with three link rows that open web pages in
 * an external viewer and a version block rendered from HTML. onCreate caches the activity, content
 * resolver and resources, and onCreateView relies on them afterwards. The click listeners also use
 * the cached activity to set the transition animation. The marketing-consent row is shown and
 * wired only when the stored setting enables it. The version text combines the package version
 * name with an about-detail setting read through the content resolver.
 */
package com.velnovel.android.mdm.gui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnovel.android.mdm.AppResources;
import com.velnovel.android.mdm.config.NotificationAlerts;
import com.velnovel.android.mdm.settings.SettingsStore;
import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.gui.general.CustomFonts;

public class AbstractAboutFragment extends SherlockFragment
{
    /**
     * Captured in onCreate and kept protected so subclasses can use them; the click listeners read
     * activity when they fire.
     */
    protected Activity        activity;
    protected ContentResolver contentResolver;
    protected Resources       resources;
    /**
     * Root of the inflated layout, set in onCreateView and returned to the framework.
     */
    protected ScrollView      scrollView;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        contentResolver = getActivity().getContentResolver();
        resources = getResources();
        getActivity();
        // Font setup runs in onCreate, which happens before any view of this fragment is inflated.
        CustomFonts.init();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container because the framework attaches the returned
        // view; the layout root must be a ScrollView or this cast fails.
        scrollView = (ScrollView) inflater.inflate(AppResources.LayoutIds.fragmentAbout, container, false);
        DataFormatter.format(scrollView.findViewById(AppResources.ViewIds.aboutContent));

        final RelativeLayout legal = (RelativeLayout) scrollView.findViewById(AppResources.ViewIds.legalLink);
        legal.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The link addresses are constants in NotificationAlerts; ACTION_VIEW lets the
                // system choose which app opens them.
                final Uri legalUri = Uri.parse(NotificationAlerts.LEGAL_URL);
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, legalUri));
                // Must follow startActivity so the custom enter and exit animations replace the
                // default transition for the launched activity.
                activity.overridePendingTransition(AppResources.AnimationIds.enterAnimation,
                        AppResources.AnimationIds.exitAnimation);
            }
        });

        final RelativeLayout terms = (RelativeLayout) scrollView.findViewById(AppResources.ViewIds.termsLink);
        terms.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Uri termsUri = Uri.parse(NotificationAlerts.TERMS_URL);
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, termsUri));
                activity.overridePendingTransition(AppResources.AnimationIds.enterAnimation,
                        AppResources.AnimationIds.exitAnimation);
            }
        });

        // When the setting is off, the header and link are not touched, so they keep whatever
        // visibility the layout declares and get no click handler.
        if (SettingsStore.isConsentLinkEnabled(getActivity().getContentResolver()))
        {
            scrollView.findViewById(AppResources.ViewIds.marketingConsentHeader).setVisibility(View.VISIBLE);
            RelativeLayout marketingConsent = (RelativeLayout) scrollView
                    .findViewById(AppResources.ViewIds.marketingConsentLink);
            marketingConsent.setVisibility(View.VISIBLE);
            marketingConsent.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Uri marketingConsentUri = Uri.parse(NotificationAlerts.MARKETING_CONSENT_URL);
                    startActivity(new Intent(Intent.ACTION_VIEW, marketingConsentUri));
                    activity.overridePendingTransition(AppResources.AnimationIds.enterAnimation,
                            AppResources.AnimationIds.exitAnimation);
                }
            });
        }

        TextView aboutText = (TextView) scrollView.findViewById(AppResources.ViewIds.aboutText);
        // Fallback shown only when the package lookup below throws.
        String appVersion = "1.0.0";
        try
        {
            // Looks up this app's own package with no extra flags, so only basic fields such as
            // versionName are filled.
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersion = String.valueOf(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e("AbstractAboutFragment", "Package not found. could not get version name.");
        }
        // The first two resources are format patterns that each get one argument, for example a
        // version of 2.3 is placed into the aboutVersion pattern. The inserted values are not
        // escaped, so any markup in the stored about detail is rendered. The br tags become line
        // breaks, and the footer is followed by two.
        aboutText.setText(Html.fromHtml(
                String.format(resources.getString(AppResources.StringIds.aboutVersion), appVersion) + "<br />" +
                        String.format(resources.getString(AppResources.StringIds.aboutDetail),
                                SettingsStore.getAboutDetail(contentResolver)) + "<br />" +
                        resources.getString(AppResources.StringIds.aboutFooter) + "<br /><br />"));

        return scrollView;
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
