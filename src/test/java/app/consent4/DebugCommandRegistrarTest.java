package app.consent4;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.provider.ProviderHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugCommandRegistrarTest {

    /** A debug command broadcast from an app without the shell's DUMP permission is not taken. */
    @Test
    public void debugCommandsComeOnlyFromHoldersOfDump() {
        Application app = RuntimeEnvironment.getApplication();
        new DebugCommandRegistrar(app).onUriChanged(null);
        Uri initialised = Uri.withAppendedPath(ProviderHelper.getBaseUri(app), "content_provider_initialised");
        int listeners = shadowOf(app.getContentResolver()).getContentObservers(initialised).size();

        app.sendBroadcast(new Intent("com.lorsatia.tbird.DEBUG_COMMANDS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listeners, shadowOf(app.getContentResolver()).getContentObservers(initialised).size());
    }
}
