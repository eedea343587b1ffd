/*
 * Runs schema and data upgrades for the app's SQLite database, step by step from an old version
 * number to a new one, plus a background task for one data pass. performIncrementalUpdates walks
 * each integer from oldVer up to newVer minus one and runs the step keyed to that value. Most
 * steps sit in their own transaction, so a failed step is logged and rolled back while later steps
 * still run. The nested AsyncTask runs AppVersionUpgrade.updateDatabaseContent on a worker thread
 * against a helper's writable database. If that succeeds, it starts the helper's CacheEnabledTask
 * from the UI thread.
 */
package app.db.upgrade;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.hibernation.Logger;
import app.db.upgrade2.AddQuotaColumns;
import app.db.upgrade2.AppMarketUpgrade;
import app.db.upgrade2.AppVersionUpgrade;
import app.db.upgrade2.CarrierTableUpgrade;
import app.db.upgrade2.MobileNetworkUpgrade;
import app.db.upgrade2.VelraNexUpgrade;
import app.db.upgrade.EntityTableUpgrade;
import app.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The upgrade loop is static, but the nested task is an inner class, so creating it needs an
 * enclosing UpgradeHelper, e.g. outer.new AsyncUpgradeV68V71Task().
 */
public final class UpgradeHelper {

    private static final String TAG = "UpgradeHelper";

    /**
     * Public static reference, volatile so a value written on one thread is visible to readers on
     * others; nothing in this class assigns it.
     */
    public static volatile UpgradeHelper instance;

    /**
     * Takes a PersistentStoreHelper as its execute argument and reports success as a Boolean; the
     * work runs off the UI thread as AsyncTask arranges, and the follow-up runs on the UI thread.
     */
    public final class AsyncUpgradeV68V71Task extends AsyncTask<PersistentStoreHelper, Void, Boolean> {

        @Override
        public final Boolean doInBackground(final PersistentStoreHelper... helpers) {
            Logger.debug(TAG, "--> AsyncUpgradeV68V71Task::doInBackground ()");

            // Only the first helper is used, so execute must be given at least one; with none this
            // index throws ArrayIndexOutOfBoundsException, and extra helpers are ignored.
            final PersistentStoreHelper helper = helpers[0];
            // Starts true and turns false only when no database is obtained or the content update
            // throws.
            boolean result = true;

            Logger.debug("V68_V72", "--> performAsyncUpdate()");
            final SQLiteDatabase db = helper.getWritableDatabase();
            if (db != null) {
                try {
                    // Catching here makes the task return false instead of failing on the worker
                    // thread; no transaction is opened at this level, so any rollback is up to
                    // updateDatabaseContent itself.
                    AppVersionUpgrade.updateDatabaseContent(db, helper);
                } catch (Exception ex) {
                    Logger.error("V68_V72", Logger.format("Error [%s]", ex.getMessage()));
                    result = false;
                } finally {
                    Logger.debug("V68_V72", "<-- performAsyncUpdate()");
                }

            } else {
                // A null database counts as failure, which keeps onPostExecute from launching the
                // follow-up task.
                result = false;
            }

            Logger.debug(TAG, Logger.format("<-- AsyncUpgradeV68V71Task::doInBackground (%s)", String.valueOf(result)));
            // Never null, so onPostExecute can unbox it without a null check.
            return Boolean.valueOf(result);
        }

        @Override
        public final void onPostExecute(final Boolean result) {
            // The cache-enabling task starts only after a successful content update; on false
            // nothing further happens and nothing reports the failure beyond the error log.
            if (result.booleanValue()) {
                // The follow-up task gets the helper held by the store manager, not the helper
                // passed to this task.
                final PersistentStoreHelper helper = PersistentStoreManager.getInstance().helper;
                (new PersistentStoreHelper.CacheEnabledTask()).execute(helper);
            }
        }
    }

    /**
     * Runs the step for each ver with oldVer <= ver < newVer, so a step labelled Vx_Vy runs when
     * the database passes through x. If oldVer >= newVer, the loop body never runs and only the
     * two debug lines are logged. A caught exception is logged, its transaction is rolled back,
     * and the loop goes on to the next ver, so a partly failed upgrade still returns normally. The
     * context is used only by case 67, for the package manager.
     */
    public static void performIncrementalUpdates(final Context context, final SQLiteDatabase db, final int oldVer, final int newVer) {
        Logger.debug(TAG, Logger.format("--> performIncrementalUpdates([%d], [%d])", Integer.valueOf(oldVer), Integer.valueOf(newVer)));

        // Example: oldVer 72 and newVer 75 run cases 72, 73 and 74 in that order. The handled
        // values jump, e.g. from 82 to 710, so every ver in a gap such as 83 through 709 reaches
        // default once.
        for (int ver = oldVer; ver < newVer; ver++) {
            switch (ver) {
            case 67:
                Logger.debug("V67_V68", "--> performUpdate()");
                // endTransaction commits only if setTransactionSuccessful was reached, so if
                // either call inside throws, the column additions and the market updates are
                // rolled back together.
                db.beginTransaction();
                try {
                    AppMarketUpgrade.addInstallationColumns(db);
                    AppMarketUpgrade.updateAppVersionMarkets(context.getPackageManager(), db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V67_V68", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V67_V68", "<-- performUpdate()");
                }
                break;
            // Unlike the other steps, this one opens no transaction and catches nothing here, so
            // any exception from performUpgrade leaves this method and skips every later ver.
            case 68:
                AppVersionUpgrade.performUpgrade(db);
                break;
            case 69:
                // Only run when the upgrade starts at one of these versions
            case 70:
            case 71:
                // Trace: with oldVer 70, ver 70 runs the upgrade and ver 71 is skipped; with
                // oldVer 67 or 68, case 68 runs it and 69 to 71 all skip. So for any start from 67
                // to 71, performUpgrade runs once, as long as newVer is high enough to reach that
                // case.
                if (oldVer == ver) {
                    AppVersionUpgrade.performUpgrade(db);
                }
                break;
            case 72:
                Logger.debug("V72_V73", "--> performUpdate()");
                db.beginTransaction();
                try {
                    Logger.debug("V72_V73", "--> updateDatabaseSchema()");
                    Logger.debug("V72_V73", "<-- updateDatabaseSchema()");

                    // The mobile network update is the only call with an effect in this step, so
                    // its commit or rollback decides the whole step.
                    MobileNetworkUpgrade.updateMobileNetworks(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V72_V73", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V72_V73", "<-- performUpdate()");
                }
                break;
            case 73:
                Logger.debug("V73_V74", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // If creating the carrier table throws, the transaction ends without being
                    // marked successful, and the partial work is rolled back.
                    CarrierTableUpgrade.createCarrierTable(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V73_V74", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V73_V74", "<-- performUpdate()");
                }
                break;
            case 74:
                Logger.debug("V74_V75", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // Same pattern: the quota columns are added inside one transaction, and a
                    // failure leaves the schema as it was before this step.
                    AddQuotaColumns.addQuotaColumns(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V74_V75", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V74_V75", "<-- performUpdate()");
                }
                break;
            case 75:
                Logger.debug("V75_V76", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // The entity upgrade and the three statements below share one transaction, so
                    // they commit together or not at all.
                    EntityTableUpgrade.upgradeEntityTables(db);
                    // The mask keeps bits 0 to 2 and clears every higher bit; e.g. flags 13
                    // (binary 1101) becomes 5 (binary 101).
                    db.execSQL("UPDATE 'usage' SET flags = flags & 7;");

                    // Deletes triggered alerts whose alert_rule_id matches no id left in
                    // alert_rule.
                    db.execSQL("DELETE FROM 'triggered_alert' WHERE alert_rule_id NOT IN (SELECT id FROM 'alert_rule');");

                    // Same cleanup for the shared-plan pair: triggered rows pointing at a missing
                    // shared_plan_alert_rule id are deleted.
                    db.execSQL("DELETE FROM 'shared_plan_triggered_alert' WHERE shared_plan_alert_rule_id NOT IN (SELECT id FROM 'shared_plan_alert_rule');");

                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V75_V76", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V75_V76", "<-- performUpdate()");
                }
                break;
            case 76:
                Logger.debug("V76_V77", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // The same upgradeEntityTables call appears at ver 75, 76, 78, 81, 82, 710,
                    // 740, 750, 760, 800 and 910. Going from 75 to 920 therefore calls it eleven
                    // times against the same database in one pass.
                    EntityTableUpgrade.upgradeEntityTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V76_V77", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V76_V77", "<-- performUpdate()");
                }
                break;
            case 77:
                Logger.debug("V77_V78", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // Table creation for this step runs inside its own transaction, apart from the
                    // steps before and after it.
                    AppUtils.createZeroRatedTimeSlotTable(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V77_V78", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V77_V78", "<-- performUpdate()");
                }
                break;
            case 78:
                Logger.debug("V78_V79", "--> performUpdate()");
                db.beginTransaction();
                try {
                    EntityTableUpgrade.upgradeEntityTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V78_V79", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V78_V79", "<-- performUpdate()");
                }
                break;
            case 79:
                Logger.debug("V79_V80", "--> performUpdate()");
                db.beginTransaction();
                try {
                    List<String> updates = new ArrayList<>();
                    for (String sql : updates) {
                        db.execSQL(sql);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V79_V80", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V79_V80", "<-- performUpdate()");
                }
                break;
            case 80:
                Logger.debug("V80_V81", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // Checking first keeps the column add from failing on a column that already
                    // exists. Such a failure would otherwise roll back the whole step, including
                    // fixVelraNexData.
                    if (VelraNexUpgrade.isAdminColumnMissing(db)) {
                        VelraNexUpgrade.addIsAdminColumn(db);
                    }
                    // Runs whether or not the column was just added, so it sees the column in
                    // either case.
                    VelraNexUpgrade.fixVelraNexData(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V80_V81", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V80_V81", "<-- performUpdate()");
                }
                break;
            case 81:
                Logger.debug("V81_V82", "--> performUpdate()");
                db.beginTransaction();
                try {
                    EntityTableUpgrade.upgradeEntityTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V81_V82", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V81_V82", "<-- performUpdate()");
                }
                break;
            case 82:
                Logger.debug("V82_V710", "--> performUpdate()");
                db.beginTransaction();
                try {
                    EntityTableUpgrade.upgradeEntityTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V82_V710", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V82_V710", "<-- performUpdate()");
                }
                break;
            // After 82, the next value with a case is 710; a run from 82 upward passes 627 default
            // values in between.
            case 710:
                Logger.debug("V710_V720", "--> performUpdate()");
                db.beginTransaction();
                try {
                    EntityTableUpgrade.upgradeEntityTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V710_V720", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V710_V720", "<-- performUpdate()");
                }
                break;
            case 720:
                Logger.debug("V720_V730", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // Updates the persistent context key in its own transaction; a failure here
                    // does not undo the table changes from earlier steps, which have already
                    // committed.
                    AppUtils.updatePersistentContextKey(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V720_V730", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V720_V730", "<-- performUpdate()");
                }
                break;
            case 730:
                Logger.debug("V730_V740", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // The store item table is created only when the upgrade passes through 730.
                    AppUtils.createStoreItemTable(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V730_V740", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V730_V740", "<-- performUpdate()");
                }
                break;
            case 740:
                Logger.debug("V740_V750", "--> performUpdate()");
                db.beginTransaction();
                try {
                    EntityTableUpgrade.upgradeEntityTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V740_V750", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V740_V750", "<-- performUpdate()");
                }
                break;
            case 750:
                Logger.debug("V750_V755", "--> performUpdate()");
                db.beginTransaction();
                try {
                    EntityTableUpgrade.upgradeEntityTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V750_V755", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V750_V755", "<-- performUpdate()");
                }
                break;
            case 755:
                Logger.debug("V755_V760", "--> performUpdate()");
                db.beginTransaction();
                try {
                    AppUtils.createUsageStatTable(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V755_V760", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V755_V760", "<-- performUpdate()");
                }
                break;
            case 760:
                Logger.debug("V760_V790", "--> performUpdate()");
                db.beginTransaction();
                try {
                    EntityTableUpgrade.upgradeEntityTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V760_V790", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V760_V790", "<-- performUpdate()");
                }
                break;
            case 790:
                Logger.debug("V760_V790", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // A failure here rolls back only this step; the loop still continues to 800
                    // and beyond.
                    AppUtils.dropPlanTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V760_V790", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V760_V790", "<-- performUpdate()");
                }
                break;
            // Reached from 790 only after ver 791 through 799 have each gone to default.
            case 800:
                Logger.debug("V800_V900", "--> performUpdate()");
                db.beginTransaction();
                try {
                    EntityTableUpgrade.upgradeEntityTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V800_V900", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V800_V900", "<-- performUpdate()");
                }
                break;
            case 900:
                Logger.debug("V900_V910", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // The usage table rebuild runs as one transaction, so it is either fully
                    // applied or not applied at all.
                    AppUtils.rebuildUsageTable(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V900_V910", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V900_V910", "<-- performUpdate()");
                }
                break;
            case 910:
                Logger.debug("V910_V920", "--> performUpdate()");
                db.beginTransaction();
                try {
                    EntityTableUpgrade.upgradeEntityTables(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V910_V920", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V910_V920", "<-- performUpdate()");
                }
                break;
            case 920:
                Logger.debug("V920_V930", "--> performUpdate()");
                db.beginTransaction();
                try {
                    // Last handled value; any ver above 920 up to newVer minus one goes to
                    // default.
                    AppUtils.markSharedPlansConfigured(db);
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.error("V920_V930", Logger.format("Error [%s]", ex.getMessage()));
                } finally {
                    db.endTransaction();
                    Logger.debug("V920_V930", "<-- performUpdate()");
                }
                break;
            default:
                // The message logs oldVer and newVer rather than ver, so each gap value writes the
                // same text.
                Logger.error(TAG, Logger.format("Old [%d], New [%d]: Unexpected performIncrementalUpdates", oldVer, newVer));
                break;
            }

        }
        // Logged whether or not any step failed; the method returns nothing, so callers cannot
        // tell a clean upgrade from a partly failed one.
        Logger.debug(TAG, "<-- performIncrementalUpdates()");
    }

}
