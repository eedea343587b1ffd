/*
 * Maps one database row that links an App to a PlanConfig, and lets the row be passed between
 * Android components as a Parcelable. ORMLite stores both references as non-null foreign keys. It
 * creates the referenced objects when the rule is inserted and loads them again when the rule is
 * read. The CREATOR and the Parcel constructor rebuild a rule through readFromParcel, which has to
 * read the fields in the same order that writeToParcel writes them: id, app, plan config. toString
 * joins a short field list for logging.
 */
package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

import util.StringUtils;

import app.hibernation.Logger;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows live in zero_rated_app_rule; ORMLite builds instances through the no-argument constructor
 * and fills the annotated fields.
 */
@DatabaseTable(tableName = "zero_rated_app_rule")
public class ZeroRatedAppRule implements Parcelable {

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final Creator<ZeroRatedAppRule> CREATOR = new Creator<ZeroRatedAppRule>() {
        @Override
        public ZeroRatedAppRule createFromParcel(Parcel source) {
            return new ZeroRatedAppRule(source);
        }

        @Override
        public ZeroRatedAppRule[] newArray(int size) {
            return new ZeroRatedAppRule[size];
        }
    };

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////

    // @formatter:off
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * Because canBeNull is false, a rule needs an app before it is saved. foreignAutoCreate
     * inserts an unsaved App together with the rule, and foreignAutoRefresh loads the full App
     * whenever the rule is read.
     */
    @DatabaseField(columnName = "app_id", foreign = true, canBeNull = false, foreignAutoCreate = true, foreignAutoRefresh = true)
    private App mApp;

    /**
     * Uses the same foreign-key settings as mApp, so the plan config must also be set before
     * saving.
     */
    @DatabaseField(columnName = "plan_config_id", foreign = true, canBeNull = false, foreignAutoCreate = true, foreignAutoRefresh = true)
    private PlanConfig mPlanConfig;

    // @formatter:on

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor(s)
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public ZeroRatedAppRule() {
        super();
    }

    /**
     * Only the app is set here; setPlanConfig still has to be called before the rule is stored,
     * because the plan_config_id column is not nullable.
     */
    public ZeroRatedAppRule(App app) {
        super();
        mApp = app;
    }

    public ZeroRatedAppRule(Parcel parcel) {
        super();
        readFromParcel(parcel);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    private List<String> getFields() {
        // The log text covers only the id and the app id; the plan config is left out.
        ArrayList<String> fieldStrings = new ArrayList<String>();
        fieldStrings.add(Logger.format("", mId));
        // Writes "null" instead of failing when no app has been attached yet.
        fieldStrings.add(Logger.format("mApp [%s]", mApp == null ? "null" : mApp.getId()));
        return fieldStrings;
    }

    private void readFromParcel(Parcel parcel) {
        mId = parcel.readInt();
        // Passing the class loader lets the Parcel instantiate the nested Parcelable type.
        mApp = parcel.readParcelable(App.class.getClassLoader());
        mPlanConfig = parcel.readParcelable(PlanConfig.class.getClassLoader());
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Overriding Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, app, plan config must match readFromParcel exactly; reordering one
        // side without the other makes a rule read back with the wrong values.
        dest.writeInt(mId);
        dest.writeParcelable(mApp, flags);
        dest.writeParcelable(mPlanConfig, flags);
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Getters/Setters
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public App getApp() {
        return mApp;
    }

    public int getId() {
        return mId;
    }

    public PlanConfig getPlanConfig() {
        return mPlanConfig;
    }

    public boolean isEquivalentForDatabaseMigration(ZeroRatedAppRule rule) {
        // The app is compared by object identity and the plan config by id. Two rules that point
        // at different App objects with the same id therefore do not match. Both rules need a
        // non-null plan config, because getId is called on each.
        return (mApp == rule.getApp()) &&
               (mPlanConfig.getId() == rule.getPlanConfig().getId());
    }

    public void setApp(App app) {
        mApp = app;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setPlanConfig(PlanConfig planConfig) {
        mPlanConfig = planConfig;
    }
}
