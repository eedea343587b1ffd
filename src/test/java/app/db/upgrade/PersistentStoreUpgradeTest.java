package app.db.upgrade;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovel.android.mdm.StartedServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersistentStoreUpgradeTest {

    /**
     * An mdm.db left by schema 900 (with the old telephony_log table and without widget_config)
     * is brought to the current schema when the engine opens it; its usage rows are kept.
     */
    @Test
    public void databaseOfAnOlderVersionIsUpgradedWhenTheEngineStarts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(PersistentStoreHelper.databaseName), null);
        PersistentStoreHelper current = new PersistentStoreHelper(app);
        current.onCreate(old, new com.j256.ormlite.android.AndroidConnectionSource(old));
        old.execSQL("DROP TABLE `widget_config`");
        old.execSQL("CREATE TABLE `telephony_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `timestamp` BIGINT)");
        old.execSQL("INSERT INTO `usage` (`timestamp`, `ingress_usage`, `egress_usage`) VALUES (?, ?, ?)",
                new Object[]{System.currentTimeMillis(), 1234L, 56L});
        old.setVersion(900);
        old.close();

        StartedServices.run();

        SQLiteDatabase db = PersistentStoreManager.getInstance().helper.getReadableDatabase();
        assertEquals(930, db.getVersion());
        assertTrue(hasTable(db, "widget_config"));
        assertFalse(hasTable(db, "telephony_log"));
        Cursor usage = db.rawQuery("SELECT `ingress_usage`, `egress_usage` FROM `usage`", null);
        assertTrue(usage.moveToFirst());
        assertEquals(1234L, usage.getLong(0));
        assertEquals(56L, usage.getLong(1));
        usage.close();
    }

    static boolean hasTable(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
}
