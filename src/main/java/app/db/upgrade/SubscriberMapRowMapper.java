/*
 * Maps each raw row of MCC, MNC and hashed IMSI to a MobileSubscriberNetworkMap. On API level 28
 * or lower, it also deletes subscriber rows whose hash matches a placeholder built from that row's
 * MCC and MNC. removedFlag is a one-element array passed in by the caller, so the caller can learn
 * after the query whether any row was removed.
 */
package app.db.upgrade;

import android.os.Build;

import app.hibernation.Logger;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.velnovel.android.mdm.service.entities.MobileSubscriber;
import com.velnovel.android.mdm.service.entities.MobileSubscriberNetworkMap;
import com.velnovel.android.mdm.service.utils.DeviceUtils;
import provider.ForecastUtil;

import java.sql.SQLException;

public final class SubscriberMapRowMapper implements RawRowMapper {

    public final PersistentStoreManager store;
    public final boolean[] removedFlag;

    public SubscriberMapRowMapper(PersistentStoreManager store, boolean[] removedFlag) {
        this.store = store;
        this.removedFlag = removedFlag;
    }

    public final Object mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
        String mcc = resultColumns[0];
        String mnc = resultColumns[1];
        String hashedImsi = resultColumns[2];
        // The placeholder is the MCC and the MNC, each run through padToThreeDigits, followed by
        // nine zeros; a row matches when DeviceUtils.sha256Hex of this string equals its hashed
        // IMSI.
        String placeholderImsi = ForecastUtil.format("%s%s%s",
                DeviceUtils.padToThreeDigits(mcc),
                DeviceUtils.padToThreeDigits(mnc),
                "000000000");

        // Subscribers stored under a placeholder IMSI built from MCC/MNC are removed
        if (Build.VERSION.SDK_INT <= 28 && DeviceUtils.sha256Hex(placeholderImsi).equals(hashedImsi)) {
            try {
                DeleteBuilder<MobileSubscriber, Integer> builder = store.helper.getMobileSubscriberDao().deleteBuilder();
                builder.where().eq("hashed_imsi", hashedImsi);
                builder.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Set even when the delete throws, because the SQLException is only printed; the row
            // is still mapped and returned below.
            removedFlag[0] = true;
        }
        MobileSubscriberNetworkMap mobileSubscriberNetworkMap = new MobileSubscriberNetworkMap();
        mobileSubscriberNetworkMap.setMcc(mcc);
        mobileSubscriberNetworkMap.setMnc(mnc);
        mobileSubscriberNetworkMap.setHashedImsi(hashedImsi);
        Logger.info("PersistentStoreManager", Logger.format("<--> fetchRealMobileSubscriberCount - Map([%s])", mobileSubscriberNetworkMap.toString()));
        return mobileSubscriberNetworkMap;
    }
}
