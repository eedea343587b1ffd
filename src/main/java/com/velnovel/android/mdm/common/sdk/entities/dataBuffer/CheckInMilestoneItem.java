/*
 * Holds one check-in milestone both as an ORMLite row in table checkin_milestone_item and as a
 * Parcelable. Instances come from the six-argument constructor, the no-argument one, or a Parcel
 * through CREATOR. The generated id stays 0 on the first two until the database assigns it.
 * writeToParcel and readFromParcel must list the seven fields in the same order, because Parcel
 * data carries no field names. equals and hashCode rest on the row id together with the milestone
 * id, and toString joins a labelled list of every field.
 */
package com.velnovel.android.mdm.common.sdk.entities.dataBuffer;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import util.StringUtils;
import app.hibernation.Logger;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "checkin_milestone_item")
public class CheckInMilestoneItem implements Parcelable {

    private static final String TAG = "CheckInMilestoneItem";
    /**
     * Values the type column may hold; nothing in this class checks mType against them.
     */
    public static final String TYPE_DEFAULT = "default";
    public static final String TYPE_HIDDEN = "hidden";

    /**
     * Row key that ORMLite fills in on insert; objects built by the constructors keep 0 until
     * then.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * Unique and non-null in the table, so inserting a second row with the same milestone id
     * fails.
     */
    @DatabaseField(columnName = "checkin_milestone_id", canBeNull = false, unique = true)
    private int mCheckInMilestoneId;

    @DatabaseField(columnName = "checkins")
    private int mCheckIns;

    @DatabaseField(columnName = "points_min")
    private int mPointsMin;

    @DatabaseField(columnName = "points_max")
    private int mPointsMax;

    @DatabaseField(columnName = "type")
    private String mType;

    @DatabaseField(columnName = "collected")
    private int mCollected;

    /**
     * No-argument constructor for ORMLite, which fills the fields by reflection when it reads
     * rows.
     */
    public CheckInMilestoneItem() {}

    public CheckInMilestoneItem(int checkInMilestoneId, int checkIns, int pointsMin, int pointsMax, String type, int collected) {
        this.mCheckInMilestoneId = checkInMilestoneId;
        this.mCheckIns = checkIns;
        this.mPointsMin = pointsMin;
        this.mPointsMax = pointsMax;
        this.mType = type;
        this.mCollected = collected;
    }

    public CheckInMilestoneItem(Parcel in) {
        readFromParcel(in);
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public int getCheckInMilestoneId() {
        return mCheckInMilestoneId;
    }

    public void setCheckInMilestoneId(int id) {
        this.mCheckInMilestoneId = id;
    }

    public int getPointsMin() {
        return mPointsMin;
    }

    public void setPointsMin(int pointsMin) {
        this.mPointsMin = pointsMin;
    }

    public int getPointsMax() {
        return mPointsMax;
    }

    public void setPointsMax(int pointsMax) {
        this.mPointsMax = pointsMax;
    }

    public int getCollected() {
        return mCollected;
    }

    public void setCollected(int collected) {
        this.mCollected = collected;
    }

    public int getCheckIns() {
        return mCheckIns;
    }

    public void setCheckIns(int checkIns) {
        this.mCheckIns = checkIns;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    /**
     * True when the reward is a range rather than a fixed amount: min 10 and max 50 gives true,
     * while min 20 and max 20 gives false.
     */
    public boolean hasVariableReward() {
        return this.getPointsMin() != this.getPointsMax();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        out.writeInt(mId);
        out.writeInt(mCheckInMilestoneId);
        out.writeInt(mCheckIns);
        out.writeInt(mPointsMin);
        out.writeInt(mPointsMax);
        out.writeString(mType);
        out.writeInt(mCollected);
    }

    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mCheckInMilestoneId = in.readInt();
        mCheckIns = in.readInt();
        mPointsMin = in.readInt();
        mPointsMax = in.readInt();
        // mType may be null; writeString and readString carry a null through the Parcel unchanged.
        mType = in.readString();
        mCollected = in.readInt();
    }

    public static final Parcelable.Creator<CheckInMilestoneItem> CREATOR = new Parcelable.Creator<CheckInMilestoneItem>() {
        public CheckInMilestoneItem createFromParcel(Parcel in) {
            return new CheckInMilestoneItem(in);
        }

        public CheckInMilestoneItem[] newArray(int size) {
            return new CheckInMilestoneItem[size];
        }
    };

    /**
     * Builds one "name [value]" entry per field for toString. The order here differs from the
     * Parcel order and affects only log output.
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();

        fields.add(Logger.format("mId [%d]", mId));
        fields.add(Logger.format("mType [%s]", mType));
        fields.add(Logger.format("mPointsMin [%d]", mPointsMin));
        fields.add(Logger.format("mPointsMax [%d]", mPointsMax));
        fields.add(Logger.format("mCheckIns [%d]", mCheckIns));
        fields.add(Logger.format("mCheckInMilestoneId [%d]", mCheckInMilestoneId));
        fields.add(Logger.format("mCollected [%d]", mCollected));

        return fields;
    }

    @Override
    public String toString() {
        return StringUtils.join(getFields(), ",");
    }

    @Override
    public boolean equals(Object that) {
        // Returns false for null, and for any object that is not a CheckInMilestoneItem after
        // logging the ClassCastException. Two unsaved items with id 0 and the same milestone id
        // compare equal.
        boolean isEqual = false;

        try {
            CheckInMilestoneItem obj = (CheckInMilestoneItem) that;
            isEqual = obj != null && (mId == obj.mId && this.mCheckInMilestoneId == obj.mCheckInMilestoneId);
        } catch (ClassCastException e) {
            Logger.error(TAG, "Can't cast to StoreItem", e);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal items hash alike; id 2 with
        // milestone 5 gives 31*2+5 = 67.
        return 31 * mId + mCheckInMilestoneId;
    }
}
