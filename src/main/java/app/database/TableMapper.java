/*
 * Maps a class's @Column-annotated fields to SQLite columns by reflection. The constructor builds
 * one ColumnInfo per annotated field, choosing its type code and whether it is persisted. The
 * other methods walk that array in the same order to list column names, build CREATE TABLE SQL,
 * copy cursor values into an object, or turn an object into ContentValues. columns is typed Object
 * but is only ever assigned a ColumnInfo[], which each method casts back.
 */
package app.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;

import orm.Column;
import orm.Table;

public final class TableMapper {
    public String tableName;
    /**
     * The ColumnInfo[] built from the annotated fields by the constructor.
     */
    public final Object columns;

    /* Builds the columns array from the annotated fields of the class */
    public TableMapper(Class<?> mClass){
        // Without a @Table annotation tableName stays null.
        if(mClass.isAnnotationPresent(Table.class))
            tableName = mClass.getAnnotation(Table.class).tableName();
        ArrayList<ColumnInfo> columnInfos = new ArrayList<>();

        // Only the class's own fields are scanned, not inherited ones, and the order reflection
        // returns them in becomes the column order everywhere.
        for(Field field: mClass.getDeclaredFields()){
            if(field.isAnnotationPresent(Column.class)){
                Column annotation = field.getAnnotation(Column.class);
                // Lets readFromCursor and toContentValues reach private fields.
                field.setAccessible(true);
                ColumnInfo column = new ColumnInfo(field, annotation.columnName());
                column.nullable = annotation.canBeNull();
                column.persisted = true;
                column.generatedId = annotation.generatedId();
                // A generated id is INTEGER (3) and persisted; a foreign field is typed 3 but not
                // persisted; annotation type 6 means infer from the field (boolean 2, int 3,
                // String 0, long 4, float 5, any other type keeps 6); any other annotation type is
                // used as given but makes the column non-persisted.
                if(column.generatedId)
                    column.dataType = 3;
                else if(annotation.foreign()) {
                    column.persisted = false;
                    column.dataType = 3;
                }
                else if(annotation.dataType() == 6) {
                    if (field.getType().equals(boolean.class))
                        column.dataType = 2;
                    else if (field.getType().equals(int.class))
                        column.dataType = 3;
                    else if (field.getType().equals(String.class))
                        column.dataType = 0;
                    else if (field.getType().equals(long.class))
                        column.dataType = 4;
                    else if (field.getType().equals(float.class))
                        column.dataType = 5;
                }
                else {
                    column.persisted = false;
                    column.dataType = annotation.dataType();
                }
                columnInfos.add(column);
            }
        }

        columns = columnInfos.toArray(new ColumnInfo[columnInfos.size()]);
    }

    /**
     * Index i here matches columns[i].
     */
    public final String[] getColumnNames(){
        ColumnInfo[] columnInfos = (ColumnInfo[]) columns;
        String[] columnNames = new String[columnInfos.length];
        for(int i=0; i<columnInfos.length; i++)
            columnNames[i]=columnInfos[i].columnName;
        return columnNames;
    }

    /**
     * A non-null generated id plus a nullable String gives "CREATE TABLE t (id INTEGER PRIMARY KEY
     * AUTOINCREMENT NOT NULL, name VARCHAR )"; a type-6 column gets no type, only " NOT NULL" when
     * not nullable.
     */
    public final String buildCreateTableSql(){
        StringBuilder createTable = new StringBuilder("CREATE TABLE ");
        createTable.append(tableName).append(" (");
        boolean firstCol = true;
        // Every column is written here, persisted or not, unlike the read and write methods.
        for (ColumnInfo column: (ColumnInfo[]) columns){
            String datatype = "";
            if(column.generatedId)
                datatype = "INTEGER PRIMARY KEY AUTOINCREMENT";
            else {
                switch (column.dataType) {
                    case 1:
                        datatype = "TEXT";
                        break;
                    case 2:
                        datatype = "TINYINT";
                        break;
                    case 3:
                        datatype = "INTEGER";
                        break;
                    case 4:
                        datatype = "BIGINT";
                        break;
                    case 0:
                        datatype = "VARCHAR";
                        break;
                    case 5:
                        datatype = "REAL";
                        break;
                    default:
                        datatype = "";
                        break;
                }
            }
            if (!column.nullable)
                datatype = datatype.concat(" NOT NULL");
            String columnName = column.columnName;
            //To avoid comma before first column
            if(firstCol) {
                createTable.append(columnName).append(" ")
                        .append(datatype);
                firstCol = false;
            }
            else
                createTable.append(", ").append(columnName).append(" ")
                        .append(datatype);
        }
        createTable.append(" )");
        return createTable.toString();
    }

    /* Reads values of fields from cursor and write values to object member variables */
    public final void  readFromCursor(Object object, Cursor cursor, boolean foreign){
        try {

            for (ColumnInfo column: (ColumnInfo[]) columns) {
                //Only columns that are mapped from the cursor are read
                if (column.persisted) {
                    // With foreign set, the name is prefixed with the table name and an
                    // underscore, so column id of table user is looked up as "user_id".
                    int index = cursor.getColumnIndex(
                            (foreign ? tableName+"_" : "") + column.columnName);
                    // A NULL value leaves the field at its current value.
                    if (!cursor.isNull(index))
                        switch (column.dataType) {
                            case 0:
                            case 1:
                                column.field.set(object, cursor.getString(index));
                                break;
                            case 4:
                                column.field.setLong(
                                        object, cursor.getLong(index));
                                break;
                            case 3:
                                column.field.setInt(
                                        object, cursor.getInt(index));
                                break;
                            case 5:
                                column.field.setFloat(
                                        object, cursor.getFloat(index));
                                break;
                            case 2:
                                // Booleans are stored as integers; only 1 reads as true.
                                column.field.setBoolean(
                                        object, cursor.getInt(index) == 1);
                        }
                }
            }
        }
        catch (Exception exception){
            // Any failure, such as a missing column or a field type mismatch, abandons the
            // remaining columns, while fields already set keep their new values.
            exception.printStackTrace();
        }
    }

    /* Converts the mapped fields of an object to ContentValues */
    public final ContentValues  toContentValues(Object object){
        ContentValues contentValues = null;
        try {
            contentValues = new ContentValues();
            for (ColumnInfo column: (ColumnInfo[]) columns) {
                // The generated id is left out so the AUTOINCREMENT key comes from the database;
                // non-persisted columns and type-6 columns are also skipped.
                if(column.persisted && !column.generatedId) {
                    switch (column.dataType) {
                        case 0:
                        case 1:
                            contentValues.put(column.columnName,
                                    (String) column.field.get(object));
                            break;
                        case 4:
                            contentValues.put(column.columnName,
                                    column.field.getLong(object));
                            break;
                        case 3:
                            contentValues.put(column.columnName,
                                    column.field.getInt(object));
                            break;
                        case 5:
                            contentValues.put(column.columnName,
                                    column.field.getFloat(object));
                            break;
                        case 2:
                            // Stored as a Boolean, which readFromCursor reads back by comparing
                            // the stored integer to 1.
                            contentValues.put(column.columnName,
                                    column.field.getBoolean(object));
                    }
                }
            }
        }catch (IllegalAccessException exception){
            exception.printStackTrace();
            // Returns null rather than a partial set when any field can't be read.
            return null;
        }
        return contentValues;
    }

}
