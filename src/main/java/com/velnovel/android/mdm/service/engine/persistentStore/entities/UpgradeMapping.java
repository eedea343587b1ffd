/*
 * Maps each row of the ORMLite table upgrade_mapping to an object that pairs a legacy key string
 * with an integer mapped id.
 */
package com.velnovel.android.mdm.service.engine.persistentStore.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lib.app.common.base.util.collection.iterable.text.DateUtils;
import lib.app.common.base.util.format.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model used when upgrading from an old app version.
 * Maintains a mapping from legacy keys to mapped ids while upgrading.
 */

@DatabaseTable(tableName = "upgrade_mapping")
public class UpgradeMapping {

    /**
     * With generatedId, ORMLite leaves this unset on create and the database assigns it.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    public int rowId;

    @DatabaseField(canBeNull=false, columnName = "legacy_key")
    public String legacyKey;

    /**
     * A primitive int, so it can never be null and is 0 unless set.
     */
    @DatabaseField(canBeNull=false, columnName = "mapped_id")
    public int mappedId;

    @Override
    public String toString() {
        List<String> lItems = new ArrayList<String>();
        lItems.add(Logger.format("", new Object[]{rowId}));
        lItems.add(Logger.format("mLegacyKey [%s]", new Object[]{legacyKey}));
        lItems.add(Logger.format("mMappingId[%s]", new Object[]{mappedId}));
        // The three formatted pieces are joined with an empty separator.
        return DateUtils.join(lItems, "");
    }
}
