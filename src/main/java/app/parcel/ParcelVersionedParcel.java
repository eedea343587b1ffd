/*
 * Serializes versioned fields into a shared Parcel by framing each one. setOutputField reserves a
 * size slot and writes the id, the caller writes the data, and the next setOutputField or
 * closeField seeks back to patch the size. Reading scans the window between mStartPosition and
 * mEndPosition one entry at a time, using each stored size to jump ahead until readField finds the
 * requested id. Primitive reads and writes go straight to the Parcel, so both sides must run them
 * in the same order. Sub-parcels share the Parcel and the method and class caches.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

/**
 * A {@link VersionedParcel} that wraps an existing instance of {@link Parcel}. Every field is
 * written as {@code [size, fieldId, data]}, where {@code size} covers the whole entry.
 */
public final class ParcelVersionedParcel extends VersionedParcel {
    public final Parcel mParcel;
    public final int mStartPosition;
    public final int mEndPosition;
    public final String mPrefix;

    /**
     * Offset of the next unscanned entry; readField advances it by each entry's size.
     */
    public int mCurrentPosition;

    // Field id reached by the last read in readField
    public int mCurrentField = -1;

    // Key: field id
    // Value: position of the field's size slot in mParcel
    public final SparseIntArray mFieldPositions;
    // Field id whose size is written by closeField
    public int mWrittenFieldId;

    /**
     * Covers the Parcel from its current data position to its data size, with an empty prefix and
     * fresh caches.
     */
    public ParcelVersionedParcel(Parcel p) {
        this(p, p.dataPosition(), p.dataSize(), "",
                new ArrayMap<String, Method>(), new ArrayMap<String, Method>(),
                new ArrayMap<String, Class>());
    }

    public ParcelVersionedParcel(Parcel parcel, int start, int end, String prefix,
                                 ArrayMap<String, Method> readCache,
                                 ArrayMap<String, Method> writeCache,
                                 ArrayMap<String, Class> creatorRegistry) {
        super(readCache, writeCache, creatorRegistry);
        mFieldPositions = new SparseIntArray();

        // -1 means no field is open, so the first closeField call writes nothing.
        mWrittenFieldId = -1;

        mParcel = parcel;
        mStartPosition = start;
        mEndPosition = end;
        mCurrentPosition = mStartPosition;

        mPrefix = prefix;
    }

    @Override
    public final ParcelVersionedParcel createSubParcel() {
        // The child starts at the Parcel's current position. If readField has not yet scanned an
        // entry, it inherits this window's end; otherwise it ends at mCurrentPosition, the end of
        // the entry just found. It shares the caches and indents the prefix by two spaces.
        return new ParcelVersionedParcel(mParcel, mParcel.dataPosition(),
                mCurrentPosition == mStartPosition ? mEndPosition : mCurrentPosition,
                mPrefix + "  ",
                mReadCache, mWriteCache, mParcelizerCache);
    }

    @Override
    public final void closeField() {
        // The start position was already saved in setOutputField
        if (mWrittenFieldId >= 0) {
            // The size is measured from the size slot itself, so it includes the size and id ints.
            // For example, an entry opened at 100 whose data is one int ends at 112 and gets size
            // 12.
            int position = mFieldPositions.get(mWrittenFieldId);
            Parcel parcel = mParcel;
            int currentPosition = parcel.dataPosition();

            // Move backward and write the length
            parcel.setDataPosition(position);
            int size = currentPosition - position;
            // This write lands on the reserved slot. The position is then restored to the end so
            // later writes append instead of overwriting this entry's data.
            parcel.writeInt(size);

            // Return
            parcel.setDataPosition(currentPosition);
        }
    }

    @Override
    public final boolean readBoolean() {
        // Booleans are stored as a full int; any non-zero value reads as true.
        return mParcel.readInt() != 0;
    }

    @Override
    public final byte[] readByteArray() {
        Parcel parcel = mParcel;
        // This is the leading length written by writeByteArray. -1 encodes a null array, and any
        // other negative value also yields null.
        int len = parcel.readInt();
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        parcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    public final CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(mParcel);
    }

    @Override
    public final int readInt() {
        return mParcel.readInt();
    }

    @Override
    public final <T extends Parcelable> T readParcelable() {
        // Parcelable classes are resolved with this class's loader.
        ClassLoader contextClassLoader = ParcelVersionedParcel.class.getClassLoader();
        return mParcel.readParcelable(contextClassLoader);
    }

    @Override
    public final String readString() {
        return mParcel.readString();
    }

    @Override
    public final boolean readField(int fieldId) {
        // Only entries inside this window are visited. Once mCurrentPosition reaches mEndPosition,
        // the last id seen decides the result.
        while (mCurrentPosition < mEndPosition) {
            // A field already reached by an earlier call returns true without rescanning.
            if (mCurrentField == fieldId) {
                return true;
            }
            // Ids are compared as decimal strings, so the scan stops once the current id sorts
            // after the requested one. With current 12 and requested 3, "12" sorts before "3", so
            // scanning continues.
            if (Integer.toString(mCurrentField).compareTo(Integer.toString(fieldId)) > 0) {
                return false;
            }

            int position = mCurrentPosition;
            Parcel parcel = mParcel;
            // Seek to the entry header. After the two reads below, the Parcel sits at this entry's
            // data, ready for the caller.
            parcel.setDataPosition(position);

            int size = parcel.readInt();
            mCurrentField = parcel.readInt();

            // Because size spans the whole entry, this jumps to the next entry's header without
            // reading the data.
            mCurrentPosition += size;
        }
        return mCurrentField == fieldId;
    }

    @Override
    public final void setOutputField(int fieldId) {
        // Patches the size of any field still open before starting the new one.
        closeField();
        mWrittenFieldId = fieldId;
        // Records the size slot's position so closeField can seek back to it.
        mFieldPositions.put(fieldId, mParcel.dataPosition());

        // Write a dummy value. This will be overwritten by the actual size of the item during
        // closeField.
        writeInt(0);
        writeInt(fieldId);
    }

    @Override
    public final void writeBoolean(boolean val) {
        // Mirrors readBoolean: true becomes 1 and false becomes 0.
        mParcel.writeInt(val ? 1 : 0);
    }

    @Override
    public final void writeByteArray(byte[] arr) {
        Parcel parcel = mParcel;
        if (arr != null) {
            // This length precedes the Parcel's own array encoding so that readByteArray can size
            // its buffer and detect null.
            parcel.writeInt(arr.length);
            parcel.writeByteArray(arr);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public final void writeCharSequence(CharSequence val) {
        TextUtils.writeToParcel(val, mParcel, 0);
    }

    @Override
    public final void writeInt(int val) {
        mParcel.writeInt(val);
    }

    @Override
    public final void writeParcelable(Parcelable p) {
        mParcel.writeParcelable(p, 0);
    }

    @Override
    public final void writeString(String val) {
        mParcel.writeString(val);
    }
}
