/*
 * ORM row recording one install-related event for an app: the app, stored as a foreign key to its
 * id, the time it happened and an event type code. A display copy of the timestamp is cached in
 * memory only and is filled lazily by getFormattedTimestamp. Equality uses the id when both rows
 * are saved, and otherwise compares app, type and time.
 */
package reporting.db;

import app.support.AppUtils;

import orm.Column;
import orm.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.sdk.DateUtils;

@Table(tableName = DatabaseContract.AppInstallationEventTable.TABLE_NAME)
public class AppInstallationEvent {

    @Column(columnName = DatabaseContract.AppInstallationEventTable.ID, generatedId = true)
    private int id;

    /**
     * Foreign column, so the referenced AppEntity's id is what gets stored; canBeNull rules out
     * saving an event without an app.
     */
    @Column(columnName = DatabaseContract.AppInstallationEventTable.APP_ID, canBeNull = false, foreign = true)
    private AppEntity app;

    @Column(columnName = DatabaseContract.AppInstallationEventTable.TIMESTAMP, canBeNull = false, dataType = 4)
    private Date timestamp;

    @Column(columnName = DatabaseContract.AppInstallationEventTable.EVENT_TYPE, canBeNull = false)
    private int eventType;

    // This does not appear in the db schema.
    private String formattedTimestamp;

    /**
     * Builds the field strings for toString; a missing app or timestamp prints as 0 rather than
     * throwing.
     */
    private List<String> describeFields() {
        final List<String> fields = new ArrayList<>();

        fields.add(String.format(Locale.CANADA, "mId [%d]", id));
        fields.add(String.format(Locale.CANADA, "mApp [%d]", app == null ? 0 : app.getId()));
        fields.add(String.format(Locale.CANADA, "mTimestamp [%d]", timestamp == null ? 0L : timestamp.getTime()));
        fields.add(String.format(Locale.CANADA, "mEventType[%s]", eventType));

        return fields;
    }

    @Override
    public String toString() {
        return AppUtils.joinOrNull(describeFields(), ",");
    }

    /**
     * Copies app, timestamp and type but keeps this object's id, so copying into a saved row
     * updates that row's values in place.
     */
    public void copyFrom(AppInstallationEvent source) {
        this.app = source.app;
        this.timestamp = source.timestamp;
        this.eventType = source.eventType;
    }

    public String getFormattedTimestamp() {
        // Formatted on the first call and reused afterwards; setFormattedTimestamp replaces the
        // cached text directly.
        if (formattedTimestamp == null) {
            formattedTimestamp = DateUtils.formatDate(getTimestamp());
        }
        return formattedTimestamp;
    }

// INT Items
    public int getId() {
        return id;
    }
    public int getEventType() {
        return eventType;
    }

// OTHER
    public AppEntity getApp() {
        return app;
    }
    public Date getTimestamp() {
        return timestamp;
    }


    public void setId(int id) {
        this.id = id;
    }
    public void setApp(AppEntity app) {
        this.app = app;
    }
    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
    public void setEventType(final int eventType) {
        this.eventType = eventType;
    }
    public void setFormattedTimestamp(String formattedTimestamp) {
        this.formattedTimestamp = formattedTimestamp;
    }


    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if (obj != null && obj instanceof AppInstallationEvent) {

            final AppInstallationEvent that = (AppInstallationEvent) obj;

            if (this.id != 0 && that.getId() != 0) {
                eq = this.id == that.getId();
            }
            else {
                // Objects.equals lets a null app or timestamp compare without throwing; the app
                // comparison goes through AppEntity.equals.
                eq = Objects.equals(this.app, that.getApp())
                    && this.eventType == that.getEventType()
                    && Objects.equals(this.timestamp, that.getTimestamp());
            }
        }
        return eq;
    }

    public AppInstallationEvent() {
    }
}
