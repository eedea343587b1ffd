package app.db.upgrade;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;
import com.velnovel.android.mdm.service.entities.AlertRule;
import com.velnovel.android.mdm.service.entities.App;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.Carrier;
import com.velnovel.android.mdm.service.entities.MobileNetwork;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PersistentContext;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.TriggeredAlert;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.VelraNexAlertRule;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexTriggeredAlert;
import com.velnovel.android.mdm.service.entities.VelraNexUsage;
import com.velnovel.android.mdm.service.entities.VelraNexUser;
import com.velnovel.android.mdm.service.entities.WidgetConfig;
import com.velnovel.android.mdm.service.entities.WifiNetwork;
import com.velnovel.android.mdm.service.entities.ZeroRatedAppRule;

import sync.UpgradeMapping;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The schema step of the upgrade versions whose own statements are not known: it brings the
 * tables to the schema the current entities describe. zero_rated_time_slot and usage_stat are
 * left out, because their own upgrade steps create them whole.
 */
public final class EntityTableUpgrade {

    private static final Class<?>[] ENTITIES = {
            AlertRule.class, App.class, AppVersion.class, MobileNetwork.class, MobileSubscriber.class,
            PersistentContext.class, PlanConfig.class, TriggeredAlert.class, WifiNetwork.class, Usage.class,
            VelraNexGroup.class, VelraNexUser.class, VelraNexDevice.class, VelraNexPlanConfig.class,
            VelraNexUsage.class, VelraNexAlertRule.class, VelraNexTriggeredAlert.class, Carrier.class,
            ZeroRatedAppRule.class, WidgetConfig.class, UpgradeMapping.class};

    /**
     * Adds the entity columns an existing table lacks, then creates the tables and indexes that
     * are missing. Running it again changes nothing.
     */
    public static void upgradeEntityTables(SQLiteDatabase db) throws SQLException {
        ConnectionSource connection = new AndroidConnectionSource(db);
        for (Class<?> entity : ENTITIES) {
            TableInfo<?, ?> table = ((BaseDaoImpl<?, ?>) DaoManager.createDao(connection, entity)).getTableInfo();
            HashSet<String> columns = new HashSet<String>();
            Cursor cur = db.rawQuery("PRAGMA table_info(`" + table.getTableName() + "`)", null);
            while (cur.moveToNext()) {
                columns.add(cur.getString(cur.getColumnIndex("name")));
            }
            cur.close();
            for (FieldType field : table.getFieldTypes()) {
                // A missing table has no columns here; it is created whole below. SQLite cannot add
                // a NOT NULL column without a default, so such a column is left to its own step.
                if (!columns.isEmpty() && !columns.contains(field.getColumnName())
                        && (field.isCanBeNull() || field.getDefaultValue() != null)) {
                    StringBuilder column = new StringBuilder();
                    connection.getDatabaseType().appendColumnArg(table.getTableName(), column, field, new ArrayList<String>(),
                            new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
                    db.execSQL("ALTER TABLE `" + table.getTableName() + "` ADD COLUMN " + column);
                }
            }
            TableUtils.createTableIfNotExists(connection, entity);
        }
    }
}
