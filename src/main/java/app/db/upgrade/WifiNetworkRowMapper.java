/*
 * Maps each raw row to the WifiNetwork that the given DAO loads by id, with the id parsed from the
 * first column; an id with no matching row maps to null.
 */
package app.db.upgrade;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;
import com.velnovel.android.mdm.service.entities.WifiNetwork;

import java.sql.SQLException;

public final class WifiNetworkRowMapper implements RawRowMapper<WifiNetwork> {

    public final Dao wifiNetworkDao;

    public WifiNetworkRowMapper(Dao dao) {
        wifiNetworkDao = dao;
    }

    public final WifiNetwork mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
        int wifiNetworkId = Integer.parseInt(resultColumns[0]);
        return (WifiNetwork) wifiNetworkDao.queryForId(Integer.valueOf(wifiNetworkId));
    }
}
