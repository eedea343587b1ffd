/*
 * Holds one cost calculation for an AvailablePlan as a row in the plan_cost_calculation table
 * through ORMLite annotations, and can also cross process boundaries as a Parcelable. The three
 * buffer fields are counted down by addDomestic. Roaming and long-distance usage are summed into
 * in-memory HashMaps keyed by MCC or ISO country code through addRoaming and addLongDistance, and
 * the get...Per... methods read those maps back. The maps carry no DatabaseField annotation and
 * are not written to the Parcel, so a row loaded from the table or rebuilt from a Parcel starts
 * with all five maps empty. toString joins the persisted and parceled fields for logging.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import app.hibernation.Logger;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table name comes from the TABLE_NAME constant so the annotation and any code that refers to
 * the table by name stay in step.
 */
@DatabaseTable(tableName = PlanCostCalculation.TABLE_NAME)
public class PlanCostCalculation implements Parcelable {
    public static final String TABLE_NAME = "plan_cost_calculation";

    public static final String ROAMING_MCC_DEFAULT = "roaming_mcc_default";

    private static final String ID_TAG = "id";
    private static final String AVAILABLE_PLAN_ID_TAG = "available_plan_id";
    private static final String START_DATE_TAG = "start_date";
    private static final String END_DATE_TAG = "end_date";
    private static final String ACTUAL_PRICE_TAG = "actual_price";

    private static final String DATA_BUFFER_TAG = "data_buffer";
    private static final String VOICE_BUFFER_TAG = "voice_buffer";
    private static final String TEXT_BUFFER_TAG = "text_buffer";

    private static final String DATA_OVERAGE_COST_TAG = "data_overage_cost";
    private static final String DATA_ROAMING_COST_TAG = "data_roaming_cost";
    private static final String VOICE_OVERAGE_COST_TAG = "voice_overage_cost";
    private static final String VOICE_ROAMING_COST_TAG = "voice_roaming_cost";
    private static final String VOICE_LONG_DISTANCE_COST_TAG = "voice_long_distance_cost";
    private static final String TEXT_OVERAGE_COST_TAG = "text_overage_cost";
    private static final String TEXT_LONG_DISTANCE_COST_TAG = "text_long_distance_cost";
    private static final String TEXT_ROAMING_COST_TAG = "text_roaming_cost";

    private static final String TIMESTAMP_TAG = "timestamp";

    /**
     * With generatedId, ORMLite assigns the id on create; until then mId keeps whatever was set,
     * which is 0 for a new instance.
     */
    @DatabaseField(columnName = ID_TAG, generatedId = true)
    private int mId;

    /**
     * As a foreign field only the plan's id is stored in available_plan_id; with
     * foreignAutoRefresh false, a loaded row's plan object has only its id filled in until it is
     * refreshed. canBeNull=false makes an insert with a null plan fail.
     */
    @DatabaseField(foreign = true, columnName = AVAILABLE_PLAN_ID_TAG, canBeNull = false, foreignAutoRefresh = false, foreignAutoCreate = false)
    private AvailablePlan mAvailablePlan;

    @DatabaseField(columnName = ACTUAL_PRICE_TAG, canBeNull = false)
    private float mPrice;

    @DatabaseField(columnName = START_DATE_TAG, canBeNull = false)
    private long mStartDate;

    @DatabaseField(columnName = END_DATE_TAG, canBeNull = false)
    private long mEndDate;

    /**
     * addDomestic subtracts from this value and nothing clamps it, so it goes negative once the
     * added usage exceeds the value set; for example 500 minus 650 gives -150.
     */
    @DatabaseField(columnName = DATA_BUFFER_TAG, canBeNull = false)
    private double mDataBuffer;

    @DatabaseField(columnName = VOICE_BUFFER_TAG, canBeNull = false)
    private double mVoiceBuffer;

    @DatabaseField(columnName = TEXT_BUFFER_TAG, canBeNull = false)
    private double mTextBuffer;

    @DatabaseField(columnName = DATA_OVERAGE_COST_TAG, canBeNull = false)
    private float mDataOverageCost;

    @DatabaseField(columnName = DATA_ROAMING_COST_TAG, canBeNull = false)
    private float mDataRoamingCost;

    @DatabaseField(columnName = VOICE_OVERAGE_COST_TAG, canBeNull = false)
    private float mVoiceOverageCost;

    @DatabaseField(columnName = VOICE_ROAMING_COST_TAG, canBeNull = false)
    private float mVoiceRoamingCost;

    @DatabaseField(columnName = VOICE_LONG_DISTANCE_COST_TAG, canBeNull = false)
    private float mVoiceLongDistanceCost;

    @DatabaseField(columnName = TEXT_OVERAGE_COST_TAG, canBeNull = false)
    private float mTextOverageCost;

    @DatabaseField(columnName = TEXT_LONG_DISTANCE_COST_TAG, canBeNull = false)
    private float mTextLongDistanceCost;

    @DatabaseField(columnName = TEXT_ROAMING_COST_TAG, canBeNull = false)
    private float mTextRoamingCost;

    @DatabaseField(columnName = TIMESTAMP_TAG, canBeNull = false)
    private long mTimeStamp;

    // Map<Mcc, Usage>
    private Map<String, Double> mDataRoamingPerMcc = new HashMap<String, Double>();
    /**
     * These per-MCC maps are not database columns and are not parceled, so they hold only usage
     * added to this instance.
     */
    private Map<String, Double> mTextRoamingPerMcc = new HashMap<String, Double>();
    private Map<String, Double> mVoiceRoamingPerMcc = new HashMap<String, Double>();

    // Map <ISO, Usage>
    private Map<String, Double> mTextLongDistancePerIso = new HashMap<String, Double>();
    /**
     * These per-ISO maps are filled only by addLongDistance; Data usage never reaches them.
     */
    private Map<String, Double> mVoiceLongDistancePerIso = new HashMap<String, Double>();

    /**
     * ORMLite builds rows through this no-argument constructor before it sets the annotated
     * fields.
     */
    public PlanCostCalculation() {
    }

    /**
     * Used by CREATOR; the field order read must match writeToParcel.
     */
    public PlanCostCalculation(Parcel in) {
        readFromParcel(in);
    }

    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public AvailablePlan getAvailablePlan() {
        return mAvailablePlan;
    }

    public void setAvailablePlan(AvailablePlan mAvailablePlan) {
        this.mAvailablePlan = mAvailablePlan;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public void setStartDate(long mStartDate) {
        this.mStartDate = mStartDate;
    }

    public long getEndDate() {
        return mEndDate;
    }

    public void setEndDate(long mEndDate) {
        this.mEndDate = mEndDate;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float mPrice) {
        this.mPrice = mPrice;
    }

    public double getDataBuffer() {
        return mDataBuffer;
    }

    public void setDataBuffer(double mDataBuffer) {
        this.mDataBuffer = mDataBuffer;
    }

    public double getVoiceBuffer() {
        return mVoiceBuffer;
    }

    public void setVoiceBuffer(double mVoiceBuffer) {
        this.mVoiceBuffer = mVoiceBuffer;
    }

    public double getTextBuffer() {
        return mTextBuffer;
    }

    public void setTextBuffer(double mTextBuffer) {
        this.mTextBuffer = mTextBuffer;
    }

    public float getDataOverageCost() {
        return mDataOverageCost;
    }

    public void setDataOverageCost(float mDataOverageCost) {
        this.mDataOverageCost = mDataOverageCost;
    }

    public float getDataRoamingCost() {
        return mDataRoamingCost;
    }

    public void setDataRoamingCost(float mDataRoamingCost) {
        this.mDataRoamingCost = mDataRoamingCost;
    }

    public float getVoiceOverageCost() {
        return mVoiceOverageCost;
    }

    public void setVoiceOverageCost(float mVoiceOverageCost) {
        this.mVoiceOverageCost = mVoiceOverageCost;
    }

    public float getVoiceRoamingCost() {
        return mVoiceRoamingCost;
    }

    public void setVoiceRoamingCost(float mVoiceRoamingCost) {
        this.mVoiceRoamingCost = mVoiceRoamingCost;
    }

    public float getVoiceLongDistanceCost() {
        return mVoiceLongDistanceCost;
    }

    public void setVoiceLongDistanceCost(float mVoiceLongDistanceCost) {
        this.mVoiceLongDistanceCost = mVoiceLongDistanceCost;
    }

    public float getTextOverageCost() {
        return mTextOverageCost;
    }

    public void setTextOverageCost(float mTextOverageCost) {
        this.mTextOverageCost = mTextOverageCost;
    }

    public float getTextLongDistanceCost() {
        return mTextLongDistanceCost;
    }

    public void setTextLongDistanceCost(float mTextLongDistanceCost) {
        this.mTextLongDistanceCost = mTextLongDistanceCost;
    }

    public float getTextRoamingCost() {
        return mTextRoamingCost;
    }

    public void setTextRoamingCost(float mTextRoamingCost) {
        this.mTextRoamingCost = mTextRoamingCost;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    /**
     * Take away this amount of usage from the available amount of usage in this
     * category.
     * <p/>
     * This should only be called for domestic usage - call addRoaming for
     * roaming data
     *
     * @param uce    Usage Catgory to add usage to
     * @param amount Amound of usage to add
     */
    public void addDomestic(UsageCategoryEnum uce, double amount) {
        // Switching on a null uce throws NullPointerException; any category other than Data, Voice
        // or Message leaves every buffer unchanged. Example: mDataBuffer 1000 and
        // addDomestic(Data, 250) leave 750.
        switch (uce) {
            case Data:
                mDataBuffer -= amount;
                break;
            case Voice:
                mVoiceBuffer -= amount;
                break;
            case Message:
                mTextBuffer -= amount;
                break;
            default:
                break;
        }
    }

    /**
     * Add this amount of roaming usage for the given mcc
     *
     * @param uce    Usage Category to add usagec to
     * @param amount Amount of usage to add
     */
    public void addRoaming(UsageCategoryEnum uce, double amount, String mcc) {
        // Each category has its own map, so usage for the same MCC in Data and in Voice is summed
        // separately. A category other than these three is dropped.
        switch (uce) {
            case Data:
                addRoamingToMcc(mDataRoamingPerMcc, amount, mcc);
                break;
            case Voice:
                addRoamingToMcc(mVoiceRoamingPerMcc, amount, mcc);
                break;
            case Message:
                addRoamingToMcc(mTextRoamingPerMcc, amount, mcc);
                break;
            default:
                break;
        }
    }

    /**
     * Add this amount of Long Distance usage for the given iso country code
     *
     * @param uce    Usage Category to add usagec to
     * @param amount Amount of usage to add
     */
    public void addLongDistance(UsageCategoryEnum uce, double amount, String iso) {
        // Only Voice and Message have long-distance maps; Data and any other category are ignored
        // without error.
        switch (uce) {
            case Voice:
                addLongDistanceToIso(mVoiceLongDistancePerIso, amount, iso);
                break;
            case Message:
                addLongDistanceToIso(mTextLongDistancePerIso, amount, iso);
                break;
            case Data: // Fall through
            default:
                break;
        }
    }

    /**
     * @param uce UsageCategory to get roaming usage for
     * @return Map of each mcc with roaming usage in the given UsageCategory
     */
    public Map<String, Double> getRoamingPerMcc(UsageCategoryEnum uce) {
        // Returns the object's own map rather than a copy, so caller edits change this
        // calculation. Returns null for any category other than Data, Voice or Message.
        Map<String, Double> responsePerMcc = null;
        switch (uce) {
            case Data:
                responsePerMcc = mDataRoamingPerMcc;
                break;
            case Voice:
                responsePerMcc = mVoiceRoamingPerMcc;
                break;
            case Message:
                responsePerMcc = mTextRoamingPerMcc;
                break;
            default:
                break;
        }
        return responsePerMcc;
    }

    /**
     * @param uce UsageCategory to get long distance usage for - only Voice or Message
     * @return Map of each ISO Country Code with long distance usage in the given UsageCategory
     */
    public Map<String, Double> getLongDistancePerIso(UsageCategoryEnum uce) {
        // Returns the live Voice or Message map; for Data or any other category the result is
        // null, so callers must check it.
        Map<String, Double> responsePerIso = null;
        switch (uce) {
            case Voice:
                responsePerIso = mVoiceLongDistancePerIso;
                break;
            case Message:
                responsePerIso = mTextLongDistancePerIso;
                break;
            case Data: // Fall through
            default:
                break;
        }
        return responsePerIso;
    }

    /**
     * Add the given amount of usage to the given map for the given ISO
     * country code key
     *
     * @param r    Map to add usage to
     * @param amt  Amount of usage to add
     * @param isom ISO country code to add usage to
     */
    private void addLongDistanceToIso(Map<String, Double> r, double amt, String isom) {
        // A first sighting of the code seeds 0.0 so the sum below never unboxes a null. Example:
        // "FR" absent, amt 3 gives 3.0, and a second call with 2 gives 5.0. HashMap also accepts a
        // null key, which is summed like any other.
        if (!r.containsKey(isom)) {
            r.put(isom, 0.0);
        }
        r.put(isom, r.get(isom) + amt);
    }

    /**
     * Add the given amount of usage to the given map for the given MCC
     * key
     *
     * @param r   Map to add usage to
     * @param amt Amount of usage to add
     * @param mcc Mcc to add usage to
     */
    private void addRoamingToMcc(Map<String, Double> r, double amt, String mcc) {
        // Same seed-then-add as for ISO codes: two calls with mcc "310" and amounts 5 and 7 leave
        // "310" mapped to 12.0.
        if (!r.containsKey(mcc)) {
            r.put(mcc, 0.0);
        }
        r.put(mcc, r.get(mcc) + amt);
    }

    // Parcelable methods below

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the read order in readFromParcel; adding, removing or moving one
        // write without the matching read shifts every later value.
        out.writeInt(mId);
        // writeParcelable handles a null plan, so it comes back as null after reading.
        out.writeParcelable(mAvailablePlan, flags);
        out.writeFloat(mPrice);
        out.writeLong(mStartDate);
        out.writeLong(mEndDate);
        out.writeDouble(mDataBuffer);
        out.writeDouble(mVoiceBuffer);
        out.writeDouble(mTextBuffer);
        out.writeFloat(mDataOverageCost);
        out.writeFloat(mDataRoamingCost);
        out.writeFloat(mVoiceOverageCost);
        out.writeFloat(mVoiceRoamingCost);
        out.writeFloat(mVoiceLongDistanceCost);
        out.writeFloat(mTextOverageCost);
        out.writeFloat(mTextLongDistanceCost);
        out.writeFloat(mTextRoamingCost);
        out.writeLong(mTimeStamp);
    }

    /**
     * Reads exactly the writeToParcel sequence; the roaming and long-distance maps stay as the
     * empty HashMaps created by the field initializers.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        // AvailablePlan's class loader is passed so the nested Parcelable can be found when the
        // Parcel is unmarshalled in another context.
        mAvailablePlan = in.readParcelable(AvailablePlan.class.getClassLoader());
        mPrice = in.readFloat();
        mStartDate = in.readLong();
        mEndDate = in.readLong();
        mDataBuffer = in.readDouble();
        mVoiceBuffer = in.readDouble();
        mTextBuffer = in.readDouble();
        mDataOverageCost = in.readFloat();
        mDataRoamingCost = in.readFloat();
        mVoiceOverageCost = in.readFloat();
        mVoiceRoamingCost = in.readFloat();
        mVoiceLongDistanceCost = in.readFloat();
        mTextOverageCost = in.readFloat();
        mTextLongDistanceCost = in.readFloat();
        mTextRoamingCost = in.readFloat();
        mTimeStamp = in.readLong();
    }

    public static final Parcelable.Creator<PlanCostCalculation> CREATOR = new Parcelable.Creator<PlanCostCalculation>() {

        @Override
        public final PlanCostCalculation createFromParcel(Parcel in) {
            return new PlanCostCalculation(in);
        }

        @Override
        public final PlanCostCalculation[] newArray(int size) {
            return new PlanCostCalculation[size];
        }

    };

    /**
     * Builds one formatted entry per parceled field for toString; the per-MCC and per-ISO maps are
     * not included.
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<String>();
        fields.add(Logger.format("mId [%d]", mId));
        // Only the plan's id is logged, and 0 stands in when no plan is attached, which avoids a
        // NullPointerException.
        fields.add(Logger.format("mAvailablePlan [%d]", (mAvailablePlan == null ? 0 : mAvailablePlan.getId())));
        fields.add(Logger.format("mPrice [%f]", mPrice));
        fields.add(Logger.format("mStartDate [%d]", mStartDate));
        fields.add(Logger.format("mEndDate [%d]", mEndDate));
        fields.add(Logger.format("mDataBuffer [%f]", mDataBuffer));
        fields.add(Logger.format("mVoiceBuffer [%f]", mVoiceBuffer));
        fields.add(Logger.format("mTextBuffer [%f]", mTextBuffer));
        fields.add(Logger.format("mDataOverageCost [%f]", mDataOverageCost));
        fields.add(Logger.format("mDataRoamingCost [%f]", mDataRoamingCost));
        fields.add(Logger.format("mVoiceOverageCost [%f]", mVoiceOverageCost));
        fields.add(Logger.format("mVoiceRoamingCost [%f]", mVoiceRoamingCost));
        fields.add(Logger.format("mVoiceLongDistanceCost [%f]", mVoiceLongDistanceCost));
        fields.add(Logger.format("mTextOverageCost [%f]", mTextOverageCost));
        fields.add(Logger.format("mTextLongDistanceCost [%f]", mTextLongDistanceCost));
        fields.add(Logger.format("mTextRoamingCost [%f]", mTextRoamingCost));
        fields.add(Logger.format("mTimeStamp [%d]", mTimeStamp));
        return fields;
    }

    @Override
    public String toString() {
        // The entries are joined with commas and no spaces in the order getFields adds them.
        return StringUtils.join(getFields(), ",");
    }
}
