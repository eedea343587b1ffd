/*
 * Wraps one untyped target and uses it in three roles: a channel handler reacting to a
 * PlanStateController, a reader and writer of a serialized usage snapshot file, and a thin SQLite
 * wrapper. On add, the handler resets a pending plan override. On remove, it either saves the
 * changed plan and may send it to the service, or switches the holder to a NoOpChannelHandler.
 * writeSnapshot and readSnapshot copy PlanState fields to and from a UsageSnapshot stored under
 * the app data directory, and restoreSnapshot resolves the stored network through
 * PersistentStoreManager. The database wrappers retry locked-database failures only when no
 * transaction is open.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;


import util.StringUtils;
import app.db.upgrade.PersistentStoreManager;
import app.context2.ServiceLocator;
import app.hibernation.Logger;
import app.listener.ChannelHandler;
import app.listener.NoOpChannelHandler;
import app.phoenix.PlanStateController;
import app.phoenix.PhoenixController;

import app.phoenix.PlanStateHolder;
import com.velnovel.android.mdm.client.common.activity.SetPlanActivity;
import com.velnovel.android.mdm.service.entities.MobileNetwork;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexQuotaTypeEnum;

import data.usage.DataUsageCollector;
import data.usage.PlanState;
import data.usage.UsageSnapshot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One untyped target serves every role. It is cast to PlanStateHolder in the handler methods, to
 * DataUsageCollector for the snapshot path and to SQLiteDatabase in the database wrappers, so each
 * instance only works for the role its target was set for.
 */
public final class UsageStore
   implements ChannelHandler {

  public Object target;

  /**
   * Leaves target null, which onSet can fill later for the handler role.
   */
  public UsageStore() {
  }

  public UsageStore(Object target) {
    this.target = target;
  }

  @Override
  public final int getType() {
    return 3;
  }

  @Override
  public final boolean contains(PlanStateController controller) {
    return true;
  }

  @Override
  public final boolean handleEvent(PlanStateHolder channel, PlanStateController controller) {
    // Returns false for every event without looking at it.
    return false;
  }

  @Override
  public final void onAdd(PlanStateController controller) {
    // When an override is pending, the original config is synced back as a reset. Either way the
    // holder then gets a NoOpChannelHandler, so target must already be a PlanStateHolder.
    if (controller.hasPendingOverride) {
      controller.planController.controller.syncResetPlan((PlanConfig) controller.originalPlanConfig);
    }
    ((PlanStateHolder) target).setState(new NoOpChannelHandler());
  }

  @Override
  public final boolean onRemove(PlanStateController controller) {
    // Saves only when the controller was configured, the group's owner flag is set and the current
    // config differs from the original. The casts require both configs to be the group-plan
    // subtype. In the save path the holder's handler is left as it is.
    if (controller.wasConfigured && ((VelraNexPlanConfig) controller.planConfig).getVelraNexGroup().getAmGroupOwner()
        && !controller.originalPlanConfig.isStateEqual(controller.planConfig)) {
      controller.savePlan();
      PlanStateController.PlanStateView view = controller.view;
      // The update request goes out only when a view exists and reports the network is available.
      // The plan has already been saved locally either way.
      if (view != null && ((SetPlanActivity) view).isNetworkAvailable()) {
        controller.setLoading(true);
        VelraNexPlanConfig velraNexPlanConfig = (VelraNexPlanConfig) controller.planConfig;
        PhoenixController planController = controller.planController.controller;
        String guid = planController.syncFetchPreference("guid", "");
        // The quota type is reduced to a boolean, true only for the Relative type.
        boolean isRelativeQuota = velraNexPlanConfig.getVelraNexGroup().getQuotaType().equals(VelraNexQuotaTypeEnum.Relative);
        Logger.debug("PhoenixController", "--> asyncSendGroupUpdateRequest");
        // Any exception from the update is logged and swallowed, so onRemove still returns
        // normally.
        try {
          planController.dataManager.updateGroupConfig(guid, velraNexPlanConfig, isRelativeQuota);
        } catch (Exception e) {
          Logger.debug("PhoenixController", "Failed to communicate with service");
        } finally {
          Logger.debug("PhoenixController", "<-- asyncSendGroupUpdateRequest()");
        }
      }
    } else {
      ((PlanStateHolder) target).setState(new NoOpChannelHandler());
    }
    // Reports the removal as handled whichever branch ran.
    return true;
  }

  @Override
  public final void onSet(PlanStateHolder channel) {
    // Only the first holder is kept. Later calls leave an existing target untouched.
    if (((PlanStateHolder) target) == null) {
      target = channel;
    }
  }

  @Override
  public final void onClear() {
  }

  /**
   * Copies the flag, time and counters into a new PlanState and re-fetches the network by the
   * stored id pair. writeSnapshot stores the network's MCC in networkName and its MNC in
   * subscriberId, so this call gets that same pair back. The subscriber is looked up only for the
   * log line and is not stored. A network that can't be found stays null.
   */
  public static PlanState restoreSnapshot(UsageSnapshot snapshot, PersistentStoreManager persistentStoreManager) {
    PlanState planState = new PlanState();
    planState.active = snapshot.enabled;
    MobileNetwork mobileNetwork = persistentStoreManager.fetchMobileNetwork(snapshot.networkName, snapshot.subscriberId);
    planState.mobileNetwork = mobileNetwork;
    MobileSubscriber mobileSubscriber = persistentStoreManager.fetchMobileSubscriber(ServiceLocator.getInstance().getSubscriberId());
    planState.startTime = snapshot.timestamp;
    planState.planIndex = snapshot.count;
    planState.usage = snapshot.usage;
    StringBuilder sb = new StringBuilder();
    sb.append("mIsRoaming: ");
    sb.append(planState.active);
    sb.append(". mobileNetwork: ");
    // num stays null unless a subscriber is found, so the log prints null for it.
    Integer num = null;
    sb.append(mobileNetwork == null ? null : Integer.valueOf(mobileNetwork.getId()));
    sb.append(". mobileSubscriber: ");
    if (mobileSubscriber != null) {
      num = Integer.valueOf(mobileSubscriber.getId());
    }
    sb.append(num);
    sb.append(". mTimeStamp: ");
    sb.append(planState.getStartDate());
    sb.append(". mTimeZoneOffset: ");
    sb.append(planState.planIndex);
    Logger.debug("UntrackedUsageHelper", sb.toString());
    return planState;
  }

  /**
   * Returns null when the path can't be resolved, the file is missing or unreadable, the stored
   * object is null, or any exception occurs. Every failure is logged, not thrown.
   */
  public final PlanState readSnapshot(PersistentStoreManager persistentStoreManager) {
    PlanState planState = null;
    Logger.debug("UntrackedUsageHelper", "readUsageSnapshotFromFile");
    String snapshotPath = getSnapshotPath();
    Logger.debug("UntrackedUsageHelper", "before reading.");
    FileInputStream fileInputStream = null;
    ObjectInputStream objectInputStream = null;
    try {
      fileInputStream = new FileInputStream(snapshotPath);
      objectInputStream = new ObjectInputStream(fileInputStream);
      // If the file holds another type, the cast throws ClassCastException, which the catch below
      // handles.
      UsageSnapshot snapshot = (UsageSnapshot) objectInputStream.readObject();
      if (snapshot != null) {
        planState = restoreSnapshot(snapshot, persistentStoreManager);
      }
    } catch (Exception e) {
      Logger.warning("UntrackedUsageHelper", "Caught exception while reading stats. ex:: " + e.getMessage());
    } finally {
      // Closes the wrapper first, then the file stream. The file stream must still be closed on
      // its own when the ObjectInputStream constructor failed and left objectInputStream null.
      try {
        if (objectInputStream != null) {
          objectInputStream.close();
        }
        if (fileInputStream != null) {
          fileInputStream.close();
        }
      } catch (IOException e) {
        Logger.warning("UntrackedUsageHelper", "Failed to close ois/fis while reading stats. ex: " + e.getMessage());
      }
    }
    Logger.debug("UntrackedUsageHelper", "after reading.");
    return planState;
  }

  /**
   * Replaces the snapshot file: it deletes any old file, builds a UsageSnapshot from planState and
   * serializes it. An IOException while writing is logged, not thrown.
   */
  public final void writeSnapshot(PlanState planState) {
    Logger.debug("UntrackedUsageHelper", "writeUsageSnapshotToFile");
    String snapshotPath = getSnapshotPath();
    try {
      // File rejects a null path with NullPointerException, which happens when getSnapshotPath
      // found no data directory.
      new File(snapshotPath).delete();
    } catch (NullPointerException e) {
      Logger.warning("UntrackedUsageHelper", "Caught an NPE while deleting the stored stats file. ex: " + e.getMessage());
    }
    // Resolving the path again also re-runs mkdirs for the snapshot directory.
    String snapshotPath2 = getSnapshotPath();
    UsageSnapshot usageSnapshot = new UsageSnapshot();
    usageSnapshot.usage = planState.usage;
    usageSnapshot.enabled = planState.active;
    MobileNetwork mobileNetwork = planState.mobileNetwork;
    // A null network stores both ids as null.
    usageSnapshot.networkName = mobileNetwork == null ? null : mobileNetwork.getMcc();
    usageSnapshot.subscriberId = mobileNetwork == null ? null : mobileNetwork.getMnc();
    usageSnapshot.timestamp = planState.startTime;
    usageSnapshot.count = planState.planIndex;
    Logger.debug("UntrackedUsageHelper", "before writing.");
    FileOutputStream fileOutputStream = null;
    ObjectOutputStream objectOutputStream = null;
    try {
      fileOutputStream = new FileOutputStream(snapshotPath2);
      objectOutputStream = new ObjectOutputStream(fileOutputStream);
      objectOutputStream.writeObject(usageSnapshot);
    } catch (IOException e) {
      Logger.warning("UntrackedUsageHelper", "Caught exception while persisting stats. ex: " + e.getMessage());
    } finally {
      try {
        if (objectOutputStream != null) {
          // Flushing before close pushes the object stream's buffered bytes to the file.
          objectOutputStream.flush();
          objectOutputStream.close();
        }
        // Still needed when the ObjectOutputStream constructor failed and left objectOutputStream
        // null.
        if (fileOutputStream != null) {
          fileOutputStream.close();
        }
      } catch (IOException e) {
        Logger.warning("UntrackedUsageHelper", "Failed to close oos/fos while persisting stats. ex: " + e.getMessage());
      }
    }
    Logger.debug("UntrackedUsageHelper", "after writing.");
  }

  /**
   * Builds dataDir/phxsnapshot/stored_stats_v2, creating the directory first. For example, dataDir
   * /data/data/pkg gives /data/data/pkg/phxsnapshot/stored_stats_v2. Returns null when package
   * info isn't found or dataDir is empty. target must be a DataUsageCollector.
   */
  public final String getSnapshotPath() {
    Context context = ((DataUsageCollector) target).getContext();
    String snapshotPath = null;
    String dataDir;
    try {
      String packageName = context.getPackageName();
      dataDir = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.dataDir;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.warning("Util", Logger.format("Error [%s]", e.getMessage()));
      dataDir = null;
    }
    if (StringUtils.isNotEmpty(dataDir)) {
      // mkdirs returns false when the directory already exists, and the result is not checked.
      new File(dataDir + "/phxsnapshot/").mkdirs();
      snapshotPath = dataDir + "/phxsnapshot/stored_stats_v2";
    }
    return snapshotPath;
  }

  /**
   * Plain pass-through with no lock retry, to be paired with setTransactionSuccessful and
   * endTransaction.
   */
  public final void beginTransaction() {
    ((SQLiteDatabase) target).beginTransaction();
  }

  /**
   * Same as the six-argument query with no row limit.
   */
  public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
    return query(table, columns, selection, selectionArgs, orderBy, null);
  }

  public final void endTransaction() {
    ((SQLiteDatabase) target).endTransaction();
  }

  /**
   * Inside a transaction the insert runs once, so a locked exception reaches the caller. Outside
   * one, the loop returns on the first success, with no count of tries or pause between them. The
   * null column hack is always passed as null.
   */
  public final long insert(String table, ContentValues contentValues) {
    // Outside a transaction, keep retrying while the database is locked.
    if (!((SQLiteDatabase) target).inTransaction()) {
      do {
        try {
          return ((SQLiteDatabase) target).insert(table, null, contentValues);
        } catch (SQLiteDatabaseLockedException e) {
          // Reading the message has no effect. The exception is swallowed so the loop tries again.
          e.getMessage();
        }
      } while (true);
    }
    return ((SQLiteDatabase) target).insert(table, null, contentValues);
  }

  public final boolean inTransaction() {
    return ((SQLiteDatabase) target).inTransaction();
  }

  /**
   * Grouping and having are always null. limit is a SQL LIMIT string such as "10", or null for no
   * limit.
   */
  public final Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
    // Outside a transaction, keep retrying while the database is locked.
    if (!((SQLiteDatabase) target).inTransaction()) {
      do {
        try {
          return ((SQLiteDatabase) target).query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
        } catch (SQLiteDatabaseLockedException e) {
          e.getMessage();
        }
      } while (true);
    }
    return ((SQLiteDatabase) target).query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
  }

  /**
   * selectionArgs bind in order to the ? placeholders in sql. The retry rule is the same as in
   * insert.
   */
  public final Cursor rawQuery(String sql, String[] selectionArgs) {
    // Outside a transaction, keep retrying while the database is locked.
    if (!((SQLiteDatabase) target).inTransaction()) {
      do {
        try {
          return ((SQLiteDatabase) target).rawQuery(sql, selectionArgs);
        } catch (SQLiteDatabaseLockedException e) {
          e.getMessage();
        }
      } while (true);
    }
    return ((SQLiteDatabase) target).rawQuery(sql, selectionArgs);
  }

  public final void setTransactionSuccessful() {
    ((SQLiteDatabase) target).setTransactionSuccessful();
  }

  /**
   * Returns the number of rows changed and follows the same retry rule as insert.
   */
  public final int update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
    // Outside a transaction, keep retrying while the database is locked.
    if (!((SQLiteDatabase) target).inTransaction()) {
      do {
        try {
          return ((SQLiteDatabase) target).update(table, contentValues, whereClause, whereArgs);
        } catch (SQLiteDatabaseLockedException e) {
          e.getMessage();
        }
      } while (true);
    }
    return ((SQLiteDatabase) target).update(table, contentValues, whereClause, whereArgs);
  }

  /**
   * Returns the number of rows deleted, with the same retry rule.
   */
  public final int delete(String table, String whereClause, String[] whereArgs) {
    // Outside a transaction, keep retrying while the database is locked.
    if (!((SQLiteDatabase) target).inTransaction()) {
      do {
        try {
          return ((SQLiteDatabase) target).delete(table, whereClause, whereArgs);
        } catch (SQLiteDatabaseLockedException e) {
          e.getMessage();
        }
      } while (true);
    }
    return ((SQLiteDatabase) target).delete(table, whereClause, whereArgs);
  }

  /**
   * execSQL returns nothing, so the loop leaves through an explicit return once a call succeeds.
   */
  public final void execSql(String sql) {
    // Outside a transaction, keep retrying while the database is locked.
    if (!((SQLiteDatabase) target).inTransaction()) {
      do {
        try {
          ((SQLiteDatabase) target).execSQL(sql);
          return;
        } catch (SQLiteDatabaseLockedException e) {
          e.getMessage();
        }
      } while (true);
    }
    ((SQLiteDatabase) target).execSQL(sql);
  }
}
