/*
 * Holds one mobile plan record that ORMLite stores in the available_plan table and that is passed
 * between processes as a Parcelable. The scalar fields go into a Parcel in one fixed order, so
 * writeToParcel and readFromParcel must change together. The plan text is not put into the parcel
 * itself: the writer sends its byte length and, when that length is positive, a binder whose read
 * method serves the bytes, and the reader pulls them back in chunks. The limit getters can split a
 * shared plan's limits across its devices. Equality rests only on the row id and the plan id.
 */
package com.velnovel.android.mdm.common.sdk.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import util.StringUtils;
import app.hibernation.Logger;
import com.velnovel.android.mdm.common.sdk.IPlanDetailsMarshaller;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "available_plan")
public class AvailablePlan implements Parcelable
{
    private static final String TAG = "AvailablePlan";

    /**
     * Chunk size for each remote read when readFromParcel pulls the plan text back; a plan larger
     * than this arrives over several binder calls.
     */
    private static final int BUFFER_SIZE = 65536;

    public static final double DATA_WEIGHING_FACTOR = 1.0d;
    public static final double VOICE_WEIGHING_FACTOR = 1.0d;
    public static final double TEXT_WEIGHING_FACTOR = 1.0d;

    /**
     * ORMLite assigns this on insert; a plan built in memory keeps 0 until it is stored.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int mId;

    /**
     * Unique column, so the table holds at most one row per plan id; together with mId it also
     * decides equals and hashCode.
     */
    @DatabaseField(canBeNull = false, columnName = "plan_id", unique = true)
    private String mPlanId;

    /**
     * With foreignAutoCreate, ORMLite inserts the subscriber when this row is created if the
     * subscriber has no id yet. With foreignAutoRefresh, it loads the subscriber's columns
     * whenever this row is read. Only the subscriber's id is kept in this table.
     */
    @DatabaseField(canBeNull = false, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, columnName = "mobile_subscriber_id")
    private MobileSubscriber mMobileSubscriber;

    @DatabaseField(columnName = "plan")
    private String mPlan;

    @DatabaseField(columnName = "timestamp")
    private String mTimeStamp;

    /**
     * Kept in the recommended_priority column, while mLastOrder keeps its previous value in
     * last_recommended_priority.
     */
    @DatabaseField(canBeNull = false, columnName = "recommended_priority")
    private int mOrder;

    @DatabaseField(canBeNull = false, columnName = "last_recommended_priority")
    private int mLastOrder;

    @DatabaseField(canBeNull = false, columnName = "is_my_plan")
    private boolean mIsMyPlan;

    @DatabaseField(canBeNull = false, columnName = "is_recommended")
    private boolean mIsRecommended;

    @DatabaseField(canBeNull = false, columnName = "cost")
    private float mCost;

    @DatabaseField(canBeNull = false, columnName = "data_limit")
    private long mDataLimit;

    @DatabaseField(canBeNull = false, columnName = "voice_limit")
    private long mVoiceLimit;

    @DatabaseField(canBeNull = false, columnName = "text_limit")
    private long mTextLimit;

    @DatabaseField(canBeNull = false, columnName = "is_valid")
    private boolean mIsValid;

    @DatabaseField(canBeNull = true, columnName = "carrier_logo")
    private String mCarrierLogo;

    @DatabaseField(canBeNull = false, columnName = "carrier_name")
    private String mCarrierName;

    @DatabaseField(canBeNull = true, columnName = "plan_name")
    private String mPlanName;

    @DatabaseField(canBeNull = false, columnName = "plan_price")
    private float mPlanPrice;

    @DatabaseField(columnName = "feature_score")
    private int mFeatureScore;

    /**
     * Number of devices sharing the plan; when it is above 1, the limit getters divide by it to
     * give a per-owner share.
     */
    @DatabaseField(columnName = "device_count")
    private int mDeviceCount;

    public AvailablePlan()
    {
        super();
    }

    public AvailablePlan(Parcel in)
    {
        super();
        readFromParcel(in);
    }

    public int getId()
    {
        return mId;
    }

    public void setId(int id)
    {
        this.mId = id;
    }

    public String getPlanId()
    {
        return mPlanId;
    }

    public void setPlanId(String planId)
    {
        this.mPlanId = planId;
    }

    public MobileSubscriber getMobileSubscriber()
    {
        return mMobileSubscriber;
    }

    public void setMobileSubscriber(MobileSubscriber mobileSubscriber)
    {
        this.mMobileSubscriber = mobileSubscriber;
    }

    public String getPlan()
    {
        return mPlan;
    }

    public void setPlan(String plan)
    {
        this.mPlan = plan;
    }

    public String getTimeStamp()
    {
        return mTimeStamp;
    }

    public void setTimeStamp(String timeStamp)
    {
        this.mTimeStamp = timeStamp;
    }

    public int getOrder()
    {
        return mOrder;
    }

    public void setOrder(int order)
    {
        this.mOrder = order;
    }

    public int getLastOrder()
    {
        return mLastOrder;
    }

    public void setLastOrder(int lastOrder)
    {
        this.mLastOrder = lastOrder;
    }

    public float getCost()
    {
        return mCost;
    }

    public void setCost(float cost)
    {
        this.mCost = cost;
    }

    /**
     * With forOwner set and more than one device, returns the integer share per device: 900 texts
     * over 4 devices gives 225, with any remainder dropped. A device count of 0 or 1 returns the
     * full limit, which also keeps the division away from zero.
     */
    public long getTextLimit(boolean forOwner)
    {
        if (forOwner && mDeviceCount > 1)
        {
            return mTextLimit / mDeviceCount;
        }
        return mTextLimit;
    }

    public void setTextLimit(long textLimit)
    {
        this.mTextLimit = textLimit;
    }

    /**
     * Same per-device split as getTextLimit, applied to the voice limit.
     */
    public long getVoiceLimit(boolean forOwner)
    {
        if (forOwner && mDeviceCount > 1)
        {
            return mVoiceLimit / mDeviceCount;
        }
        return mVoiceLimit;
    }

    public void setVoiceLimit(long voiceLimit)
    {
        this.mVoiceLimit = voiceLimit;
    }

    /**
     * Same split for data: a limit of 10000 over 3 devices gives 3333.
     */
    public long getDataLimit(boolean forOwner)
    {
        if (forOwner && mDeviceCount > 1)
        {
            return mDataLimit / mDeviceCount;
        }
        return mDataLimit;
    }

    public void setDataLimit(long dataLimit)
    {
        this.mDataLimit = dataLimit;
    }

    public String getCarrierLogo()
    {
        return mCarrierLogo;
    }

    public void setCarrierLogo(String carrierLogo)
    {
        this.mCarrierLogo = carrierLogo;
    }

    public String getCarrierName()
    {
        return mCarrierName;
    }

    public void setCarrierName(String carrierName)
    {
        this.mCarrierName = carrierName;
    }

    public float getPlanPrice()
    {
        return mPlanPrice;
    }

    public void setPlanPrice(float planPrice)
    {
        this.mPlanPrice = planPrice;
    }

    public int getFeatureScore()
    {
        return mFeatureScore;
    }

    public void setFeatureScore(int featureScore)
    {
        this.mFeatureScore = featureScore;
    }

    public int getDeviceCount()
    {
        return mDeviceCount;
    }

    public void setDeviceCount(int deviceCount)
    {
        this.mDeviceCount = deviceCount;
    }

    public String getPlanName()
    {
        return mPlanName;
    }

    public void setPlanName(String planName)
    {
        this.mPlanName = planName;
    }

    public boolean getIsValid()
    {
        return mIsValid;
    }

    public void setIsValid(boolean isValid)
    {
        this.mIsValid = isValid;
    }

    public boolean getIsMyPlan()
    {
        return mIsMyPlan;
    }

    public void setIsMyPlan(boolean isMyPlan)
    {
        this.mIsMyPlan = isMyPlan;
    }

    public boolean getIsRecommended()
    {
        return mIsRecommended;
    }

    public void setIsRecommended(boolean isRecommended)
    {
        this.mIsRecommended = isRecommended;
    }

    /*
     * To support the <b>Parcelable</b> and <b>Parcelable.Creator</b> interfaces
     */

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the fields in the exact order readFromParcel reads them; adding, removing or
     * reordering a write without the matching read shifts every later value. The plan text goes
     * last, as a length followed by a binder only when the length is positive.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mId);
        dest.writeString(mPlanId);
        // The flags are passed through so the subscriber is written under the same parcel flags.
        dest.writeParcelable(mMobileSubscriber, flags);
        dest.writeString(mTimeStamp);
        dest.writeInt(mOrder);
        dest.writeInt(mLastOrder);
        // Booleans travel as one byte, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        dest.writeByte((byte) (mIsMyPlan ? 1 : 0));
        dest.writeByte((byte) (mIsRecommended ? 1 : 0));
        dest.writeFloat(mCost);
        dest.writeString(mPlanName);
        dest.writeFloat(mPlanPrice);
        dest.writeInt(mFeatureScore);
        dest.writeInt(mDeviceCount);
        dest.writeString(mCarrierLogo);
        dest.writeString(mCarrierName);
        dest.writeLong(mDataLimit);
        dest.writeLong(mVoiceLimit);
        dest.writeLong(mTextLimit);
        dest.writeByte((byte) (mIsValid ? 1 : 0));

        // The plan body is streamed through a binder so large plans don't overflow the parcel
        final byte[] planBytes = mPlan == null ? null : mPlan.getBytes();
        // A null plan and an empty plan both give a length of 0, so no binder follows and the
        // reader leaves mPlan null in either case.
        final int planLen = planBytes == null ? 0 : planBytes.length;
        dest.writeInt(planLen);
        if (planLen > 0)
        {
            // Each stub owns its own stream over the plan bytes, so every read call continues
            // where the previous one stopped and returns -1 once all bytes are served. An
            // IOException from the stream reaches the caller as a RemoteException.
            dest.writeStrongBinder(new IPlanDetailsMarshaller.Stub()
            {
                private final ByteArrayInputStream input = new ByteArrayInputStream(planBytes);

                @Override
                public int read(byte[] buffer) throws RemoteException
                {
                    try
                    {
                        return input.read(buffer);
                    }
                    catch (IOException e)
                    {
                        throw new RemoteException();
                    }
                }
            });
        }
    }

    /**
     * Mirror of writeToParcel; the reads must keep the same order and types as the writes.
     */
    private void readFromParcel(Parcel in)
    {
        mId = in.readInt();
        mPlanId = in.readString();
        // The subscriber's class loader is passed so the nested Parcelable's class can be found
        // when the parcel is unmarshalled.
        mMobileSubscriber = in.readParcelable(MobileSubscriber.class.getClassLoader());
        mTimeStamp = in.readString();
        mOrder = in.readInt();
        mLastOrder = in.readInt();
        mIsMyPlan = in.readByte() == 1 ? true : false;
        mIsRecommended = in.readByte() == 1 ? true : false;
        mCost = in.readFloat();
        mPlanName = in.readString();
        mPlanPrice = in.readFloat();
        mFeatureScore = in.readInt();
        mDeviceCount = in.readInt();
        mCarrierLogo = in.readString();
        mCarrierName = in.readString();
        mDataLimit = in.readLong();
        mVoiceLimit = in.readLong();
        mTextLimit = in.readLong();
        mIsValid = in.readByte() == 1 ? true : false;

        // A zero length means the writer sent no binder, so nothing more is read and mPlan keeps
        // its null default.
        final int planLen = in.readInt();
        if (planLen > 0)
        {
            final byte[] buffer = new byte[BUFFER_SIZE];
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            int bytesRead;
            final IPlanDetailsMarshaller iface = IPlanDetailsMarshaller.Stub.asInterface(in.readStrongBinder());
            try
            {
                // Loops until the remote stream reports -1; for example, a 150000-byte plan
                // arrives as 65536, 65536 and 18928 bytes, then -1.
                while ((bytesRead = iface.read(buffer)) != -1)
                {
                    output.write(buffer, 0, bytesRead);
                }
            }
            catch (RemoteException e)
            {
                // A remote failure ends the loop, and the partial bytes are discarded so mPlan
                // stays null.
                Logger.log(TAG, e.getMessage());
                return;
            }
            // Decodes with the platform default charset, matching the getBytes call on the writing
            // side.
            mPlan = new String(output.toByteArray());
        }
    }

    /**
     * Required by Parcelable; createFromParcel hands the parcel to the Parcel constructor, which
     * runs readFromParcel.
     */
    public static final Parcelable.Creator<AvailablePlan> CREATOR = new Parcelable.Creator<AvailablePlan>()
    {
        @Override
        public AvailablePlan createFromParcel(Parcel in) { return new AvailablePlan(in); }

        @Override
        public AvailablePlan[] newArray(int size)
        {
            return new AvailablePlan[size];
        }
    };

    /**
     * Builds one label-and-value string per field for toString. The subscriber is shown only by
     * its id, or 0 when absent, and a null plan name, logo or carrier name is shown as an empty
     * string.
     */
    private List<String> getFields()
    {
        List<String> fieldsList = new ArrayList<String>();
        fieldsList.add(Logger.format("mId [%d]", mId));
        fieldsList.add(Logger.format("mPlanId [%s]", mPlanId));
        fieldsList.add(Logger.format("mMobileSubscriberId [%d]", mMobileSubscriber == null ? 0 : mMobileSubscriber.getId()));
        fieldsList.add(Logger.format("mPlan [%s]", mPlan));
        fieldsList.add(Logger.format("mTimeStamp [%s]", mTimeStamp));
        fieldsList.add(Logger.format("mOrder [%d]", mOrder));
        fieldsList.add(Logger.format("mLastOrder [%d]", mLastOrder));
        fieldsList.add(Logger.format("mIsMyPlan [%s]", mIsMyPlan));
        fieldsList.add(Logger.format("mIsRecommended [%s]", mIsRecommended));
        fieldsList.add(Logger.format("mCost [%f]", mCost));
        fieldsList.add(Logger.format("mPlanName [%s]", mPlanName == null ? "" : mPlanName));
        fieldsList.add(Logger.format("mPlanPrice [%f]", mPlanPrice));
        fieldsList.add(Logger.format("mFeatureScore [%d]", mFeatureScore));
        fieldsList.add(Logger.format("mDeviceCount [%d]", mDeviceCount));
        fieldsList.add(Logger.format("mCarrierLogo [%s]", mCarrierLogo == null ? "" : mCarrierLogo));
        fieldsList.add(Logger.format("mCarrierName [%s]", mCarrierName == null ? "" : mCarrierName));
        fieldsList.add(Logger.format("mDataLimit [%d]", mDataLimit));
        fieldsList.add(Logger.format("mVoiceLimit [%d]", mVoiceLimit));
        fieldsList.add(Logger.format("mTextLimit [%d]", mTextLimit));
        fieldsList.add(Logger.format("mIsValid [%s]", mIsValid));
        return fieldsList;
    }

    @Override
    public String toString()
    {
        return StringUtils.join(getFields(), ",");
    }

    /**
     * Two plans are equal when they have the same row id and the same plan id, with two null plan
     * ids counting as equal; every other field is ignored. A non-AvailablePlan argument is logged
     * and gives false.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if (o == null)
        {
            return result;
        }
        AvailablePlan other;
        try
        {
            other = (AvailablePlan) o;
        }
        catch (ClassCastException e)
        {
            Logger.log(TAG, "Can't cast to AvailablePlan: " + e.getMessage());
            return result;
        }
        if (mId == other.mId && (mPlanId == null ? other.mPlanId == null : mPlanId.equals(other.mPlanId)))
        {
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, so equal plans hash alike; for example, id 2 with a
        // null plan id gives 62.
        return 31 * mId + (mPlanId == null ? 0 : mPlanId.hashCode());
    }
}
