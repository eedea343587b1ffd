/*
 * Fills the sim table from existing subscriber data: each mobile_subscriber row joined to its
 * mobile_network supplies an mcc and mnc pair, and one sim row is inserted for each pair that has
 * both values.
 */
package data.migration;

import android.database.Cursor;

import app.data.UsageStore;
import app.support.AppUtils;

/**
 * Sim table migration
 */
public final class SimMigration {
    public static void addSimsFromSubscribers(UsageStore store) {
        // Builds the FROM clause mobile_subscriber INNER JOIN mobile_network ON
        // (mobile_subscriber.mobile_network_id = mobile_network.id), so a subscriber without a
        // matching network yields no row.
        String tableForQuery = "mobile_subscriber" + " " + String.format(
                "INNER JOIN %s ON (%s.%s = %s.%s)",
                "mobile_network", "mobile_subscriber",
                "mobile_network_id",
                "mobile_network", "id"
        );
        Cursor subscribers = store.query(
                tableForQuery, null, null,
                null, null
        );

        if (subscribers != null) {
            // Column indexes are looked up once, before iterating the rows.
            int mccIndex = subscribers.getColumnIndex("mcc");
            int mncIndex = subscribers.getColumnIndex("mnc");
            while (subscribers.moveToNext()) {
                String mcc = subscribers.getString(mccIndex);
                String mnc = subscribers.getString(mncIndex);
                if (!AppUtils.isNotEmpty(mcc) || !AppUtils.isNotEmpty(mnc)) {
                    // Skip subscribers without any data.
                    continue;
                }
                store.execSql("INSERT INTO `" + "sim" + "` (`" +
                        "mcc" + "`, `" + "mnc" + "`) VALUES ('" + mcc +
                        "', '" + mnc + "')");
            }
            subscribers.close();
        }
    }
}
