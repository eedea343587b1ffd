/*
 * Holds the step-by-step schema upgrade for the usage store, plus SHA-256 and XOR helpers used to
 * build a hash string. migrate first checks whether the old version is too old to upgrade in
 * steps. If it is, SchemaResetMigration rebuilds the schema and every later step is skipped.
 * Otherwise it walks ApiVersion in declaration order and runs the SQL step chosen by each in-range
 * release's ordinal. Each step catches and discards its own exceptions, so a failing step does not
 * stop later ones.
 */
package database2;

import android.database.Cursor;
import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.TransitionValues;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import data.migration.MigrationSteps;
import data.migration.SchemaResetMigration;
import data.migration.SimMigration;

import app.data.ApiVersion;
import app.data.DatabaseHelper;
import app.data.UsageStore;

import timing.TimeConstants;

public abstract class DatabaseMigrations {
    public static final byte[] emptyBytesA = {};
    public static final byte[] emptyBytesB = {};

    public static String hashSalt;
    public static String hashKey;

    /**
     * Upgrades the store from oldVersion to newVersion. Both are version codes, compared with
     * TimeConstants.oldestVersionCode and ApiVersion.code. Failures inside a step are swallowed
     * rather than reported.
     */
    public static void migrate(DatabaseHelper databaseHelper, UsageStore db, int oldVersion, int newVersion) {
        if (oldVersion < TimeConstants.oldestVersionCode) {
            db.beginTransaction();
            try {
                SchemaResetMigration.migrate(databaseHelper, db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // The exception is dropped. setTransactionSuccessful was skipped, so
                // endTransaction closes the transaction without marking it successful.
                e.getMessage();
            } finally {
                db.endTransaction();
            }

            // After this assignment every release code is either below oldVersion or at least
            // newVersion, so no step runs after a reset.
            oldVersion = newVersion;
        }

        for (ApiVersion release : ApiVersion.values()) {
            // A release runs when oldVersion <= code < newVersion. For example, upgrading from 4
            // to 7 would run codes 4, 5 and 6 but not 7.
            if (release.code < oldVersion || release.code >= newVersion) continue;
            // The step is chosen by the release's position in ApiVersion, not by its code. An
            // ordinal with no case, such as 4, falls to default and does nothing.
            switch (release.ordinal()) {
                case 0: {
                    db.beginTransaction();
                    // Declared outside the try so that finally can close it. It stays null if the
                    // query is never reached.
                    Cursor cursor = null;
                    try {
                        // Drop the sdk_app table.
                        db.execSql("DROP TABLE IF EXISTS `sdk_app`;");

                        // Remove the device identifier entries.
                        db.execSql("DELETE FROM `persistent_context` WHERE `key` = 'macaddress'");
                        db.execSql("DELETE FROM `persistent_context` WHERE `key` = 'imei'");
                        db.execSql("DELETE FROM `persistent_context` WHERE `key` = 'androidid'");
                        db.execSql("DELETE FROM `persistent_context` WHERE `key` = 'google_advertising_id'");

                        // Enable the reporter if the terms of use were accepted in a 5.9.5 build.
                        String versionName = "5.9.5-";
                        String[] columns = {"value"};
                        String selection = "key = ?";
                        String[] selectionArgs = {"terms_of_use_accepted"};
                        String groupBy = null;
                        // Reads the stored terms_of_use_accepted value. Only the first row is
                        // examined.
                        cursor = db.query("persistent_context", columns, selection, selectionArgs, groupBy);
                        if (cursor != null && cursor.moveToFirst()) {
                            // startsWith needs the full prefix including the dash. A null value
                            // throws inside the try, so the step is not marked successful.
                            if (cursor.getString(cursor.getColumnIndex("value")).startsWith(versionName)) {
                                db.execSql("INSERT INTO `persistent_context` ('key', 'value') VALUES ('reporter_enabled', '1')");
                            }
                        }

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        // The cursor is closed before endTransaction, whether the step succeeded
                        // or not.
                        if (cursor != null) {
                            cursor.close();
                        }
                        db.endTransaction();
                    }
                    break;
                }
                case 1:
                    // Runs outside any transaction. IF NOT EXISTS lets the step run again without
                    // error.
                    try {
                        db.execSql("CREATE INDEX IF NOT EXISTS `persistent_context_key_index` ON `persistent_context` ( `key` )");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                case 2:
                    try {
                        // This CREATE has no IF NOT EXISTS, so an existing location table makes it
                        // throw and the error is dropped. The ordinal 5 step drops this table
                        // again.
                        db.execSql("CREATE TABLE `location` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `coordinate` VARCHAR NOT NULL, `start_time` BIGINT NOT NULL, `time_zone_offset` INTEGER NOT NULL )");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                case 3:
                    try {
                        // If reporting_server already exists, this throws and the loop simply
                        // moves on.
                        db.execSql("CREATE TABLE reporting_server (id INTEGER PRIMARY KEY AUTOINCREMENT, domain VARCHAR NOT NULL, status INTEGER NOT NULL )");
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;
                case 5:
                    try {
                        // These two CREATE statements run before beginTransaction, so they are not
                        // part of the transaction opened below.
                        db.execSql("CREATE TABLE IF NOT EXISTS `runtime` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `status` INTEGER, `start_time` BIGINT, `total_duration` BIGINT, `init_duration` BIGINT, `collect_duration` BIGINT, `report_duration` BIGINT);");
                        db.execSql("CREATE TABLE IF NOT EXISTS `sim` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `mcc` VARCHAR, `mnc` VARCHAR);");
                        db.beginTransaction();
                        // Runs inside the transaction and before the DROP statements that follow,
                        // so it still sees the schema as it was before those drops.
                        SimMigration.addSimsFromSubscribers(db);
                        db.execSql("DROP INDEX IF EXISTS `usagestat_index`");
                        db.execSql("DROP INDEX IF EXISTS `usage_index`");
                        db.execSql("DROP INDEX IF EXISTS `mobile_subscriber_index`");
                        db.execSql("DROP TABLE IF EXISTS `plan_config`");
                        db.execSql("DROP TABLE IF EXISTS `mobile_network`");
                        db.execSql("DROP TABLE IF EXISTS `mobile_subscriber`");
                        db.execSql("DROP TABLE IF EXISTS `wifi_network`");
                        db.execSql("DROP TABLE IF EXISTS `location`");
                        // Both indexes can be created without IF NOT EXISTS because both were
                        // dropped a few lines earlier in this step.
                        db.execSql("CREATE INDEX `usage_index` ON `usage` (`usage_category`, `timestamp` )");
                        db.execSql("CREATE INDEX `usagestat_index` ON `usage_stat` (`app_version_id` )");
                        // app_version rows go first because their subquery reads ids from app.
                        // BETWEEN is inclusive, so uids 20999 through 21024, 26 values, are
                        // removed from both tables.
                        db.execSql("DELETE FROM `app_version` WHERE `app_id` IN (SELECT `id` FROM `app` WHERE `uid` BETWEEN 20999 AND 21024)");
                        db.execSql("DELETE FROM `app` WHERE `uid` BETWEEN 20999 AND 21024");
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        db.endTransaction();
                    }
                    break;
                case 6:
                    try {
                        // beginTransaction sits inside the try here, and finally ends a
                        // transaction only if one is open. A failure at or before the begin
                        // therefore skips endTransaction.
                        db.beginTransaction();

                        db.execSql("DROP TABLE IF EXISTS `screen_session`");

                        // Recreate tables through temporary copies.

                        MigrationSteps.recreateTable(
                                db,
                                "persistent_context_temp",
                                "CREATE TABLE persistent_context_temp (key VARCHAR, value VARCHAR)",
                                "INSERT INTO persistent_context_temp (key, value) SELECT key, value FROM persistent_context",
                                "persistent_context");
                        // The key index is dropped and recreated after the recreate call on
                        // persistent_context.
                        db.execSql("DROP INDEX IF EXISTS persistent_context_key_index");
                        db.execSql("CREATE INDEX `persistent_context_key_index` ON `persistent_context` ( `key` )");

                        // Each recreate call gets a temp table name, its CREATE statement, an
                        // INSERT ... SELECT from the live table and the live table's name. Here
                        // only domain and status are copied, so AUTOINCREMENT gives the rows new
                        // ids.
                        MigrationSteps.recreateTable(
                                db,
                                "reporting_server_temp",
                                "CREATE TABLE reporting_server_temp (id INTEGER PRIMARY KEY AUTOINCREMENT, domain VARCHAR,status INTEGER)",
                                "INSERT INTO reporting_server_temp (domain, status) SELECT domain, status FROM reporting_server",
                                "reporting_server");

                        // sim and reporter_check_in follow the same pattern: ids are left out of
                        // the copy and renumbered.
                        MigrationSteps.recreateTable(
                                db,
                                "sim_temp",
                                "CREATE TABLE sim_temp (id INTEGER PRIMARY KEY AUTOINCREMENT, mcc VARCHAR,mnc VARCHAR)",
                                "INSERT INTO sim_temp (mcc, mnc) SELECT mcc, mnc FROM sim",
                                "sim");

                        MigrationSteps.recreateTable(
                                db,
                                "reporter_check_in_temp",
                                "CREATE TABLE reporter_check_in_temp (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp BIGINT,reason VARCHAR,status VARCHAR)",
                                "INSERT INTO reporter_check_in_temp (timestamp, reason, status) SELECT timestamp, reason, status FROM reporter_check_in",
                                "reporter_check_in");

                        // Both calls run before app_version is dropped at the end of this step.
                        MigrationSteps.addAppColumns(db);
                        MigrationSteps.addUsageAppIds(db);

                        // usagestat_index moves from the app_version_id column it covered in the
                        // ordinal 5 step to app_id.
                        db.execSql("DROP INDEX usagestat_index");
                        db.execSql("CREATE INDEX `usagestat_index` ON `usage_stat` (`app_id` )");

                        // Events are remapped from app_version_id to app_id by joining
                        // app_version, keeping only event types 2, 4 and 5. This must run before
                        // app_version is dropped below.
                        MigrationSteps.recreateTable(
                                db,
                                "app_installation_event_temp",
                                "CREATE TABLE app_installation_event_temp (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id INTEGER NOT NULL, timestamp BIGINT NOT NULL, event_type INTEGER NOT NULL)",
                                "INSERT INTO app_installation_event_temp (app_id, timestamp, event_type)  SELECT av.app_id, aie.timestamp, aie.event_type  FROM app_installation_event aie  INNER JOIN app_version av ON av.id = aie.app_version_id WHERE aie.event_type IN (2, 4, 5)",
                                "app_installation_event");

                        // The view is rebuilt to join app on app_id, to match the rebuilt event
                        // table.
                        db.execSql("DROP VIEW vw_aie");
                        db.execSql("CREATE VIEW IF NOT EXISTS vw_aie AS SELECT aie.id AS aie_id, aie.event_type, aie.timestamp, aie.app_id as app_id, a.installer_package, a.market_type, a.version_string, a.is_launcher, a.package_name, a.uid FROM app_installation_event aie LEFT JOIN app a ON aie.app_id = a.id ORDER BY aie.timestamp desc, aie.id desc, a.package_name asc");
                        db.execSql("DROP TABLE IF EXISTS app_version");

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                    }
                    break;
                case 7:
                    try {
                        db.beginTransaction();

                        // Creates the report table and adds two counters to runtime in one
                        // transaction. ADD COLUMN on an existing column throws, which leaves the
                        // step unmarked.
                        db.execSql("CREATE TABLE IF NOT EXISTS `report` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `filename` VARCHAR, `type` INTEGER, `start_time` BIGINT, `end_time` BIGINT, `upload_failure_count` INTEGER, `status` INTEGER);");
                        db.execSql("ALTER TABLE `runtime` ADD COLUMN `reports_discarded` INTEGER");
                        db.execSql("ALTER TABLE `runtime` ADD COLUMN `reports_failed` INTEGER");

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                    }
                    break;
                case 8:
                    try {
                        db.beginTransaction();

                        // Adds a third report counter to runtime, next to the two added in the
                        // ordinal 7 step.
                        db.execSql("ALTER TABLE `runtime` ADD COLUMN `reports_sent` INTEGER");

                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.getMessage();
                    } finally {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Digests the UTF-8 bytes of value with SHA-256 and appends each of the 32 digest bytes
     * through String.format. A missing algorithm or charset yields null. A null value throws
     * NullPointerException, which is not caught.
     */
    public static String sha256Hex(String value) {
        String hex = null;

        MessageDigest mdSha256 = null;
        try {
            mdSha256 = MessageDigest.getInstance("SHA-256");
            StringBuilder builder = new StringBuilder();
            for (byte b : mdSha256.digest(value.getBytes(Charset.forName("UTF-8")))) {
                builder.append(String.format("", b));
            }
            hex = builder.toString();
        } catch (NoSuchAlgorithmException | IllegalCharsetNameException | UnsupportedCharsetException e) {
            e.getMessage();
        }

        return hex;
    }

    /**
     * Hashes key, package name, a double sha256Hex of value and a random non-negative int into one
     * SHA-256 hex string. It then formats key, packageName, that hex and the int with the pattern
     * that xorDecode returns for emptyBytesB. It returns null if SHA-256 or UTF-8 is unavailable.
     */
    public static String buildHash(String packageName, String key, String value) {
        final Random random = new Random();
        int hash = -1;
        // nextInt can return negatives, so draws repeat until one is at least zero. For example,
        // -17 is redrawn and 42 is kept; the starting value of -1 forces at least one draw.
        while (hash < 0) {
            hash = random.nextInt();
        }
        // Appending an empty string turns a null value into the text "null" before hashing.
        String input = key + packageName + sha256Hex(sha256Hex(value + "")) + hash;

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        try {
            digest.update(input.getBytes(Charset.forName("UTF-8")));
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            e.getMessage();
            return null;
        }
        byte[] digestBytes = digest.digest();

        StringBuilder sb = new StringBuilder();
        for (byte t : digestBytes) {
            // Masking with 0xFF maps the signed byte to 0..255, and adding 0x100 forces three hex
            // digits, so dropping the first digit leaves two zero-padded ones. Byte 10 gives 10a
            // and then 0a, and byte -1 gives 1ff and then ff, for 64 characters in all.
            int b = 0xFF & t;
            String hex = Integer.toString(0x100 + b, 16);
            sb.append(hex.substring(1));
        }
        final String hex = sb.toString();

        // The same random int that went into the digest is the fourth format argument.
        return String.format(xorDecode(emptyBytesB), key, packageName, hex, hash);
    }

    /**
     * XORs each byte with the key character at position i modulo 64 and appends the result as a
     * char, giving one char per input byte.
     */
    public static String xorDecode(byte[] bytes) {
        final String key = "";
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            out.append((char) (bytes[i] ^ key.charAt(i % 64)));
        }
        return out.toString();
    }

    /**
     * AlertController and PlanConfigReset override each of these callbacks to throw
     * AbstractMethodError.
     */
    public abstract void recordValues(TransitionValues values);

    public abstract void clear();

    public abstract long computeDelay(ViewGroup container, Transition transition, TransitionValues startValues,
            TransitionValues endValues);

    public abstract void onLoadFailed(int code);

    public abstract void onTypefaceLoaded(Typeface typeface, boolean immediate);
}
