package sync;

import app.hibernation.Logger;

import common.StringUtils;

import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "upgrade_mapping")
public final class UpgradeMapping {
    @Override
    public final String toString() {
        ArrayList arrayList = new ArrayList();
        Integer zero = 0;
        arrayList.add(Logger.format("mId [%d]", zero));
        arrayList.add(Logger.format("mLegacyKey [%s]", new Object[]{null}));
        arrayList.add(Logger.format("mMappingId[%s]", zero));
        return StringUtils.join(arrayList, ",");
    }
}
