package usage.trim;

import android.os.AsyncTask;

import java.util.Calendar;

import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;

import storage.AlertRuleStore;

/**
 * Runs the usage collapse of a store in the background: usage rows before the start of the
 * current day are collapsed by hour, and the scratch database is deleted afterwards.
 */
public final class DbTrimHelper {

    private static DbTrimHelper instance;

    public static synchronized DbTrimHelper getInstance() {
        if (instance == null) {
            instance = new DbTrimHelper();
        }
        return instance;
    }

    public final class CollapseTask extends AsyncTask<AlertRuleStore, Void, Boolean> {

        @Override
        protected Boolean doInBackground(AlertRuleStore... stores) {
            PersistentStoreManager store = (PersistentStoreManager) stores[0];
            Calendar startOfDay = Calendar.getInstance();
            startOfDay.set(Calendar.HOUR_OF_DAY, 0);
            startOfDay.set(Calendar.MINUTE, 0);
            startOfDay.set(Calendar.SECOND, 0);
            startOfDay.set(Calendar.MILLISECOND, 0);
            try {
                return UsageTableTrim.performCollapse(store.helper, 1, startOfDay.getTimeInMillis());
            } finally {
                UsageTableTrim.deleteTempDatabase(store.helper.context);
            }
        }

        @Override
        protected void onPostExecute(Boolean collapsed) {
            Logger.debug("DbTrimHelper", Logger.format("<--> onPostExecute(%s)", String.valueOf(collapsed)));
        }
    }
}
