package com.velnovel.android.mdm.service.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which operation an ImportExportResponse reports on.
 */
public enum ImportExportResponseTypeEnum implements Parcelable
{
    Import,
    Export;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(ordinal());
    }

    public static final Parcelable.Creator<ImportExportResponseTypeEnum> CREATOR = new Creator<ImportExportResponseTypeEnum>()
    {
        @Override
        public ImportExportResponseTypeEnum createFromParcel(Parcel source)
        {
            return ImportExportResponseTypeEnum.values()[source.readInt()];
        }

        @Override
        public ImportExportResponseTypeEnum[] newArray(int size)
        {
            return new ImportExportResponseTypeEnum[size];
        }
    };
}
