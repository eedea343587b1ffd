/*
 * ORM row for a SIM's mobile country and network codes, stored as text and defaulting to "-1" when
 * unknown. Equality uses the id once both rows are saved, and otherwise compares both codes.
 */
package reporting.db;

import orm.Column;
import orm.Table;

@Table(tableName = DatabaseContract.SimTable.TABLE_NAME)
public class SimRecord {

    /**
     * Defaults for mcc and mnc, kept as strings to match the text columns.
     */
    public static final String UNKNOWN_MCC = "-1";
    public static final String UNKNOWN_MNC = "-1";


    @Column(columnName = DatabaseContract.SimTable.ID, generatedId = true)
    private int id;

    @Column(columnName = DatabaseContract.SimTable.MCC)
    private String mcc = UNKNOWN_MCC;

    @Column(columnName = DatabaseContract.SimTable.MNC)
    private String mnc = UNKNOWN_MNC;

    public int getId() {
        return id;
    }

    public String getMcc() {
        return mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if (obj != null && obj instanceof SimRecord) {
            final SimRecord that = (SimRecord) obj;
            if (this.id != 0 && that.getId() != 0) {
                eq = this.id == that.getId();
            }
            else {
                // Unsaved records with the same codes are equal; for example, two new records
                // still holding "-1" and "-1".
                eq = this.mcc.equals(that.getMcc())
                    && this.mnc.equals(that.getMnc());
            }
        }
        return eq;
    }
}
