package com.velnovel.android.mdm.client.common.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.consent4.ConsentManagerHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static AboutActivity openAbout() throws Exception {
        StartedServices.run();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent next = DrawerScreens.tapDrawerItem(settings, settings.getString(R.string.Title_About));
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return about;
    }

    /** About from the drawer shows the user id, and a tap on it copies the id to the clipboard. */
    @Test
    public void aboutShowsAndCopiesUserId() throws Exception {
        AboutActivity about = openAbout();
        String guid = java.util.Objects.toString(ConsentManagerHolder.readGuid(about), "");
        TextView userId = about.findViewById(R.id.user_id_text);
        assertEquals(about.getString(R.string.UserIdentifier, guid), userId.getText().toString());
        userId.performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(guid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The help centre opens the in-app web page; its rate link opens feedback, but not while offline. */
    @Test
    public void webPageRateLinkOpensFeedbackOnlyOnline() throws Exception {
        AboutActivity about = openAbout();
        about.findViewById(R.id.go_to_help_center).performClick();
        Intent page = DrawerScreens.nextStarted(about);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.webview);
        assertEquals("https://helpcenter.example", shadowOf(view).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://datapanel.example"));
        assertNull(shadowOf(web).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://datapanel.example");
        assertEquals(FeedbackLauncherActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }
}
