package com.velnovel.android.mdm.gui.general;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads rows of the app's content provider into maps of column name to value.
 */
public class ContentUtil
{
    /** Fills the '#' placeholders of a uri template with the given values, in order. */
    public static Uri buildUri(String template, String[] values)
    {
        StringBuilder uri = new StringBuilder();
        int next = 0;
        for (char c : template.toCharArray())
        {
            if (c == '#' && next < values.length)
            {
                uri.append(Uri.encode(values[next++]));
            }
            else
            {
                uri.append(c);
            }
        }
        return Uri.parse(uri.toString());
    }

    /** One map (column to value) per row; null when the provider returns no cursor. */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String>[] queryMaps(ContentResolver resolver, String uri, String[] columns)
    {
        Cursor cursor = resolver.query(Uri.parse(uri), columns, null, null, null);
        if (cursor == null)
        {
            return null;
        }
        try
        {
            HashMap<String, String>[] rows = new HashMap[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++)
            {
                rows[i] = readRow(cursor);
            }
            return rows;
        }
        finally
        {
            cursor.close();
        }
    }

    /** All rows keyed by the value of keyColumn; each value is the row's map of column to value. */
    public static Map<String, Object> queryMap(ContentResolver resolver, Uri uri, String keyColumn)
    {
        Map<String, Object> rows = new HashMap<String, Object>();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor == null)
        {
            return rows;
        }
        try
        {
            while (cursor.moveToNext())
            {
                HashMap<String, String> row = readRow(cursor);
                rows.put(row.get(keyColumn), row);
            }
        }
        finally
        {
            cursor.close();
        }
        return rows;
    }

    private static HashMap<String, String> readRow(Cursor cursor)
    {
        HashMap<String, String> row = new HashMap<String, String>();
        for (int c = 0; c < cursor.getColumnCount(); c++)
        {
            row.put(cursor.getColumnName(c), cursor.getString(c));
        }
        return row;
    }
}
