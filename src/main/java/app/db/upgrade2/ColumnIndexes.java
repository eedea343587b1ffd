package app.db.upgrade2;

import android.database.Cursor;

import java.util.HashMap;

/**
 * Column indexes of a cursor by column name.
 */
public final class ColumnIndexes {

    public static HashMap<String, Integer> of(Cursor cursor) {
        HashMap<String, Integer> indexes = new HashMap<String, Integer>();
        String[] names = cursor.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            indexes.put(names[i], i);
        }
        return indexes;
    }
}
