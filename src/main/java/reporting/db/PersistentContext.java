/*
 * ORM row holding one string key and one string value in the persistent context table, with no
 * generated id column. toString prints, for example, PersistentContext{mKey='a', mValue='b'}.
 */
package reporting.db;


import orm.Column;
import orm.Table;

@Table(tableName = DatabaseContract.PersistentContextTable.TABLE_NAME)
public class PersistentContext {

    public PersistentContext(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Column(columnName = "key")
    private String key;

    @Column(columnName = "value")
    private String value;

    @Override
    public String toString() {
        return new StringBuilder("PersistentContext{mKey='").append(key)
                .append("', mValue='").append(value).append("'}").toString();
    }

    /**
     * No-argument constructor; both fields stay null until set through the setters.
     */
    public PersistentContext() {
        super();
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
