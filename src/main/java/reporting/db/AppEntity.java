/*
 * ORM row for an installed app in the app table: package name, uid, launcher flag, version text,
 * installer package and a market type code from AppMarketType. Equality uses the generated id when
 * both sides are saved. Otherwise it falls back to package name, uid and launcher flag, so an
 * unsaved entity can match a stored one.
 */
package reporting.db;

import orm.Column;
import orm.Table;

@Table(tableName = DatabaseContract.AppTable.TABLE_NAME)
public class AppEntity {

    /**
     * Set by the database on insert; 0 means not yet saved, and equals treats 0 as having no id.
     */
    @Column(columnName = DatabaseContract.AppTable.ID, generatedId = true)
    private int id;

    @Column(columnName = DatabaseContract.AppTable.PACKAGE_NAME)
    private String packageName;

    @Column(columnName = DatabaseContract.AppTable.UID)
    private int uid;

    @Column(columnName = DatabaseContract.AppTable.IS_LAUNCHER)
    private boolean launcher;

    @Column(columnName = DatabaseContract.AppTable.VERSION_STRING)
    private String versionString;

    @Column(columnName = DatabaseContract.AppTable.INSTALLER_PACKAGE)
    private String installerPackage;

    /**
     * Starts as TYPE_UNKNOWN (0) until a type is set.
     */
    @Column(columnName = DatabaseContract.AppTable.MARKET_TYPE)
    private int marketType = AppMarketType.TYPE_UNKNOWN;

// INT items
    public int getId() {
        return id;
    }
    public int getUid() {
        return uid;
    }
    public int getMarketType() {
        return marketType;
    }

// STRING items
    public String getPackageName() {
        return packageName;
    }
    public String getVersionString() {
        return versionString;
    }
    public String getInstallerPackage() {
        return installerPackage;
    }

// BOOL items
    public boolean isLauncher() {
        return launcher;
    }

// SETTERS

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setLauncher(boolean launcher) {
        this.launcher = launcher;
    }

    public void setVersionString(String versionString) {
        this.versionString = versionString;
    }

    public void setInstallerPackage(String installerPackage) {
        this.installerPackage = installerPackage;
    }

    public void setMarketType(int marketType) {
        this.marketType = marketType;
    }


    @Override
    public boolean equals(Object obj) {
        boolean eq = false;

        if (obj != null && obj instanceof AppEntity) {

            final AppEntity that = (AppEntity) obj;

            // Both ids must be non-zero for an id comparison. If either side is unsaved, the
            // fields are compared instead, so a saved row with id 7 equals a new entity that has
            // the same package, uid and launcher flag.
            if (this.id != 0 && that.getId() != 0) {
                eq = this.id == that.getId();
            }
            else {
                // Version text, installer and market type are not part of equality, so two rows
                // that differ only in those are equal.
                eq = (this.packageName == null ? that.getPackageName() == null : this.packageName.equals(that.getPackageName()))
                    && this.uid == that.getUid()
                    && this.launcher == that.isLauncher();
            }
        }

        return eq;
    }

    /**
     * Uses the fields that equals compares when either id is 0. Rows with the same id are
     * expected to hold the same package name, uid and launcher flag.
     */
    @Override
    public int hashCode() {
        int result = packageName == null ? 0 : packageName.hashCode();
        // Example: a null package, uid 5 and launcher true give 0, then 5, then 31*5+1 = 156.
        result = 31 * result + uid;
        result = 31 * result + (launcher ? 1 : 0);
        return result;
    }

    public AppEntity() {
    }
}
