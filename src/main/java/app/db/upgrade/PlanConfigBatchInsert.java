/*
 * Inserts each PlanConfig in the list through the DAO, in list order, and returns Boolean.TRUE. A
 * failing create throws out of call, so the entries after it are not inserted.
 */
package app.db.upgrade;

import com.j256.ormlite.dao.Dao;
import com.velnovel.android.mdm.service.entities.PlanConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class PlanConfigBatchInsert implements Callable {

    public final List planConfigs;
    public final Dao dao;

    public PlanConfigBatchInsert(ArrayList planConfigList, Dao dao) {
        planConfigs = planConfigList;
        this.dao = dao;
    }

    public final Object call() throws Exception {
        for (Iterator iterator = planConfigs.iterator(); iterator.hasNext();) {
            dao.create((PlanConfig) iterator.next());
        }
        return Boolean.TRUE;
    }
}
