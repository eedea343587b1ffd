/*
 * Describes one mapped column: the reflected field, its name, and flags and a type code that
 * TableMapper sets after construction.
 */
package app.database;

import java.lang.reflect.Field;

public final class ColumnInfo {

    public final Field field;
    public final String columnName;
    public boolean nullable;
    public boolean generatedId;
    public boolean persisted;
    // 0 VARCHAR, 1 TEXT, 2 TINYINT, 3 INTEGER, 4 BIGINT, 5 REAL, 6 not set
    public int dataType;

    public ColumnInfo(Field field, String columnName) {
        this.field = field;
        this.columnName = columnName;
        dataType = 6;
    }
}
