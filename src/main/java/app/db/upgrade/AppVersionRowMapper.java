/*
 * Maps each raw query row to the entity that the given DAO loads by id. The id is parsed from the
 * row's first column, and any other columns are ignored.
 */
package app.db.upgrade;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;

public final class AppVersionRowMapper implements RawRowMapper {

    public final Dao appVersionDao;

    public AppVersionRowMapper(Dao dao) {
        appVersionDao = dao;
    }

    public final Object mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
        int appVersionId = Integer.valueOf(resultColumns[0]).intValue();
        return appVersionDao.queryForId(Integer.valueOf(appVersionId));
    }
}
