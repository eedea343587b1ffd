package com.velnovel.android.mdm.engine;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.config.VersionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MdmServiceBackupTest {

    private static void setRoaming(ContentResolver resolver, String value) {
        ContentValues row = new ContentValues();
        row.put("value", value);
        resolver.update(Uri.parse("content://com.velnovel.android.mdm.CONTENT_PROVIDER/context/roam_check_box_state"), row, null, null);
    }

    /** REQUEST_BACKUP writes mdm/backup/<time>_mbm.db; REQUEST_IMPORT of it brings its settings back. */
    @Test
    public void backupIsWrittenAndImportRestoresIt() throws Exception {
        StartedServices.run();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        List<Intent> received = new ArrayList<>();
        EngineRunner.start(received,
                "com.velnovel.android.mdm.BACKUP_SUCCESS", "com.velnovel.android.mdm.IMPORT_SUCCESS");
        setRoaming(resolver, "1");

        app.sendBroadcast(new Intent("com.velnovel.android.mdm.REQUEST_BACKUP").putExtra("version", VersionInfo.VERSION));
        assertTrue("no BACKUP_SUCCESS", EngineRunner.await(() -> !received.isEmpty()));
        String name = received.get(0).getStringExtra("import_file");
        assertTrue(new File(app.getExternalFilesDir(null), "mdm/backup/" + name + "_mbm.db").isFile());

        setRoaming(resolver, "0");
        app.sendBroadcast(new Intent("com.velnovel.android.mdm.REQUEST_IMPORT")
                .putExtra("version", VersionInfo.VERSION).putExtra("import_file", Long.parseLong(name)));
        assertTrue("no IMPORT_SUCCESS", EngineRunner.await(() -> received.size() > 1 && MdmService.isInitialized() && !MdmService.isImporting()));
        assertEquals("com.velnovel.android.mdm.IMPORT_SUCCESS", received.get(1).getAction());
        assertEquals(1, MdmService.roamingEnabled);
    }
}
