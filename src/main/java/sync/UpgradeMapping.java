/*
 * An ORMLite row in upgrade_mapping that pairs a non-null legacy key string with a non-null mapped
 * integer id under a generated primary key. toString joins the three fields with commas.
 */
package sync;

import app.hibernation.Logger;

import util.StringUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "upgrade_mapping")
public final class UpgradeMapping {
    /**
     * generatedId lets the database assign the id on insert.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int mId;

    @DatabaseField(canBeNull = false, columnName = "legacy_key")
    public String mLegacyKey;

    @DatabaseField(canBeNull = false, columnName = "mapped_id")
    public int mMappingId;

    @Override
    public final String toString() {
        ArrayList fields = new ArrayList();
        fields.add(Logger.format("mId [%d]", mId));
        fields.add(Logger.format("mLegacyKey [%s]", mLegacyKey));
        fields.add(Logger.format("mMappingId[%s]", mMappingId));
        return StringUtils.join(fields, ",");
    }
}
