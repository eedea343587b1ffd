package usage.trim;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The scratch database "mdm_temp.db" of the usage collapse. Its usage_trim table is created and
 * dropped by {@link UsageTableTrim} on each run.
 */
public final class TempDatabaseHelper extends SQLiteOpenHelper {

    public TempDatabaseHelper(Context context) {
        super(context, "mdm_temp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
