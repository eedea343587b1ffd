/*
 * Shows an about screen inside the navigation drawer layout. onCreate fills the drawer's content
 * container with an empty layout and builds the drawer toolbar. Each onResume builds a fresh
 * AboutFragment with the privacy-policy URL and the stored guid as arguments. It registers this
 * activity as the fragment's static host and swaps the fragment into the content frame. onDestroy
 * drops that static reference, but only while it still points at this activity.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.plan.view.AboutHost;
import app.consent4.ConsentManagerHolder;
import app.phoenix.NavigationDrawer;
import app.dataplan.ui.AboutFragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.dialog.DialogType;

public class AboutActivity extends BaseActivity implements AboutHost {
    public NavigationDrawer toolbarHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer);

        // Inflated with a null parent, so the layout's root layout parameters are not applied;
        // addView at index 0 places it before any existing children of the container.
        View contentView = this.getLayoutInflater().inflate(R.layout.phone_layout_empty,  null);
        ViewGroup contentContainer =  findViewById(R.id.content_container);
        contentContainer.addView(contentView, 0);

        toolbarHelper = new NavigationDrawer(this, R.string.Title_About);
        toolbarHelper.setDrawerEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        String privacyPolicyUrl = getString(R.string.as_consent_url_privacy_policy);
        String guid = ConsentManagerHolder.readGuid(this);

        // A new fragment replaces the old one on every resume, so the guid and policy URL are read
        // again each time the screen comes back.
        AboutFragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra.pp.url", privacyPolicyUrl);
        bundle.putString("extra.guid", guid);
        fragment.setArguments(bundle);
        // The host is a static field shared by all instances. A newer AboutActivity may have
        // replaced it by the time this one is destroyed.
        AboutFragment.aboutHost = this;

        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction packageToAppList = supportFragmentManager.beginTransaction();
        packageToAppList.replace(R.id.content_frame, fragment);
        packageToAppList.commit();

        // Runs after the transaction is committed so the drawer menu reflects the resumed screen.
        toolbarHelper.refreshMenu();
    }

    @Override
    public void showDialogOfType(DialogType dialogType) {
        super.showDialogOfType(dialogType);
    }

    @Override
    public void onComplete() {

    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer activity registered as host. Clearing the field stops
        // it holding on to this destroyed activity.
        if (AboutFragment.aboutHost == this) {
            AboutFragment.aboutHost = null;
        }
        super.onDestroy();
    }
}
