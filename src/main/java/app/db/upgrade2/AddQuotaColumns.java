/*
 * Adds a quota type column to shared_plan_group and a quota column to shared_plan_device, running
 * the two ALTER TABLE statements in list order.
 */
package app.db.upgrade2;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class AddQuotaColumns
{

    public static void addQuotaColumns(final SQLiteDatabase db)
    {
        final ArrayList<String> list = new ArrayList<String>();

        list.add("ALTER TABLE `shared_plan_group` ADD COLUMN `quota_type` VARCHAR NOT NULL DEFAULT 'Unknown';");
        list.add("ALTER TABLE `shared_plan_device` ADD COLUMN `quota` BIGINT NOT NULL DEFAULT 0;");

        for (final String s : list)
        {
            db.execSQL(s);
        }
    }
}
