/*
 * ORM row naming one reporting server domain, with an int status of none, enabled or disabled.
 * Equality uses the id when both rows are saved, and otherwise compares domains null-safely, so an
 * unsaved server matches a stored one with the same domain.
 */
package reporting.db;

import androidx.annotation.NonNull;

import app.support.AppUtils;

import orm.Column;
import orm.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Table(tableName = DatabaseContract.ReportingServerTable.TABLE_NAME)
public class ReportingServer {

    /**
     * Values for the status column; a new server has status 0 (STATUS_NONE) because the field has
     * no initializer.
     */
    public static int STATUS_NONE = 0;
    public static int STATUS_ENABLED = 1;
    public static int STATUS_DISABLED = 2;

    @Column(columnName = DatabaseContract.ReportingServerTable.ID, generatedId = true)
    private int id;

    @Column(columnName = DatabaseContract.ReportingServerTable.DOMAIN)
    private String domain;

    @Column(columnName = DatabaseContract.ReportingServerTable.STATUS)
    private int status;

    @NonNull
    @Override
    public String toString() {
        final List<String> fields = new ArrayList<String>();

        // The braces are inside the first and last field strings, so the joined text opens and
        // closes once.
        fields.add(String.format(Locale.CANADA, "{mId: %d", id));
        fields.add(String.format(Locale.CANADA, "mDomain: %s", domain));
        fields.add(String.format(Locale.CANADA, "mStatus: %d}", status));
        return AppUtils.joinOrNull(fields, ",");
    }

    public ReportingServer() {
    }

// INT items
    public int getId() {
        return id;
    }
    public int getStatus() {
        return status;
    }

// OTHER items
    public String getDomain() {
        return domain;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        boolean eq;
        if (this == o) {
            eq = true;
        }
        else if (o == null || getClass() != o.getClass()) {
            eq = false;
        }
        else {
            ReportingServer that = (ReportingServer) o;
            if (this.id != 0 && that.getId() != 0) {
                eq = this.id == that.getId();
            }
            else {
                // Fallback when either id is 0; two null domains count as equal.
                eq = this.domain == null ? that.getDomain() == null : this.domain.equals(that.getDomain());
            }
        }
        return eq;
    }
}
