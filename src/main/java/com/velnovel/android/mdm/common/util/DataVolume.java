package com.velnovel.android.mdm.common.util;

import android.content.Context;

import java.text.NumberFormat;

/**
 * An amount of data in the largest unit that keeps it at 1 or more (B, KB, MB, GB, TB; 1024 each).
 */
public final class DataVolume
{
    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    public final String unit;
    public final long unitBytes;

    private DataVolume(String unit, long unitBytes)
    {
        this.unit = unit;
        this.unitBytes = unitBytes;
    }

    public static DataVolume fromBytes(long bytes)
    {
        int index = 0;
        long unitBytes = 1;
        while (index < UNITS.length - 1 && Math.abs(bytes) >= unitBytes * 1024)
        {
            unitBytes *= 1024;
            index++;
        }
        return new DataVolume(UNITS[index], unitBytes);
    }

    /** The bytes in the volume's unit, at most two decimals, with the unit when withUnit is set. */
    public static String format(Context context, long bytes, DataVolume volume, boolean withUnit)
    {
        NumberFormat format = NumberFormat.getNumberInstance(context.getResources().getConfiguration().locale);
        format.setMaximumFractionDigits(2);
        String amount = format.format((double) bytes / volume.unitBytes);
        return withUnit ? amount + " " + volume.unit : amount;
    }
}
