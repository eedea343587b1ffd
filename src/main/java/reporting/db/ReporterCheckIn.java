/*
 * ORM row for one check-in with a reason, a text status and a timestamp. A new check-in takes the
 * current time and Pending status when constructed, so the one-argument constructor only needs to
 * set the reason. Equality uses the id once both rows are saved.
 */
package reporting.db;

import orm.Column;
import orm.Table;

import java.util.Date;
import java.util.Objects;

@Table(tableName = DatabaseContract.ReporterCheckInTable.TABLE_NAME)
public class ReporterCheckIn {

    @Column(columnName = DatabaseContract.ReporterCheckInTable.ID, generatedId = true)
    private int id;

    @Column(columnName = DatabaseContract.ReporterCheckInTable.TIMESTAMP, dataType = 4)
    private Date timestamp = new Date(System.currentTimeMillis());

    @Column(columnName = DatabaseContract.ReporterCheckInTable.STATUS)
    private String status =  SendStatus.PENDING;

    @Column(columnName = DatabaseContract.ReporterCheckInTable.REASON)
    private String reason;

    public int getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Saved check-ins compare by id. If either id is 0, they compare by reason and status (both
     * null-tolerant) and timestamp.
     */
    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if (obj != null && obj instanceof ReporterCheckIn) {

            final ReporterCheckIn that = (ReporterCheckIn) obj;

            if (this.id != 0 && that.getId() != 0) {
                eq = this.id == that.getId();
            }
            else {
                eq = Objects.equals(this.reason, that.getReason())
                    && Objects.equals(this.status, that.getStatus())
                    && this.timestamp.equals(that.getTimestamp());
            }
        }
        return eq;
    }

    public ReporterCheckIn() {
    }

    public ReporterCheckIn(String reason) {
        // Runs the no-argument constructor first; the field defaults apply either way.
        this();
        this.reason = reason;
    }
}
