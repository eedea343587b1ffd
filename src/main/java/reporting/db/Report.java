/*
 * ORM row describing one report file: its name, a type code, the start and end of the period it
 * covers, how many uploads have failed and whether it has been sent. New reports start as pending.
 * Equality is by id alone, so two unsaved reports (both id 0) are equal whatever they contain.
 */
package reporting.db;

import androidx.annotation.NonNull;

import app.support.AppUtils;

import orm.Column;
import orm.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Table(tableName = DatabaseContract.ReportTable.TABLE_NAME)
public class Report {
    /**
     * Values for the type column.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_ALTERNATE = 1;

    /**
     * Values for the status column; the status field starts at STATUS_PENDING.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_SENT = 1;


    @Column(columnName = DatabaseContract.ReportTable.ID, generatedId = true)
    private int id;

    @Column(columnName = DatabaseContract.ReportTable.FILENAME)
    private String filename;

    @Column(columnName = DatabaseContract.ReportTable.TYPE)
    private int type;

    @Column(columnName = DatabaseContract.ReportTable.START_TIME)
    private long startTime;

    @Column(columnName = DatabaseContract.ReportTable.END_TIME)
    private long endTime;

    /**
     * Changed only through setUploadFailureCount; this class never updates it by itself.
     */
    @Column(columnName = DatabaseContract.ReportTable.UPLOAD_FAILURE_COUNT)
    private int uploadFailureCount;

    @Column(columnName = DatabaseContract.ReportTable.STATUS)
    private int status = STATUS_PENDING;

    @NonNull
    @Override
    public String toString() {

        final List<String> fields = new ArrayList<>();

        // The opening and closing braces are inside the first and last field strings, so the
        // joined text is wrapped in a single pair.
        fields.add(String.format(Locale.CANADA, "{id: %d", id));
        fields.add(String.format(Locale.CANADA, "filename: %s", filename));
        fields.add(String.format(Locale.CANADA, "type: %d", type));
        fields.add(String.format(Locale.CANADA, "startTime: %d", startTime));
        fields.add(String.format(Locale.CANADA, "endTime: %d", endTime));
        fields.add(String.format(Locale.CANADA, "uploadFailureCount: %d", uploadFailureCount));
        fields.add(String.format(Locale.CANADA, "status: %d}", status));
        return AppUtils.joinOrNull(fields, ",");
    }

    public long getEndTime() {
        return endTime;
    }
    public String getFilename() {
        return filename;
    }
    public int getId() {
        return id;
    }
    public long getStartTime() {
        return startTime;
    }
    public int getStatus() {
        return status;
    }
    public int getType() {
        return type;
    }
    public int getUploadFailureCount() {
        return uploadFailureCount;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public void setFilename(String filename) {
        this.filename = filename;
    }
    public void setId(int id) {
        this.id = id;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setUploadFailureCount(int uploadFailureCount) {
        this.uploadFailureCount = uploadFailureCount;
    }


    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so null compares unequal without a separate check; ids 5
        // and 5 are equal even if their filenames differ.
        return (other instanceof Report)  && this.id == ((Report)other).id;
    }
}
