/*
 * Inserts the subscriber through the store's subscriber DAO, then calls
 * fetchPlansForMobileSubscriber for it and returns TRUE. The only constructor sets
 * notifyAfterCreate to true, so the fetch follows every successful insert, while a failed insert
 * throws before it.
 */
package app.db.upgrade;

import com.velnovel.android.mdm.service.entities.MobileSubscriber;

import java.util.concurrent.Callable;

public final class SubscriberSaveCallable implements Callable<Boolean> {

    public final PersistentStoreManager store;
    public final MobileSubscriber subscriber;
    public final boolean notifyAfterCreate;

    public SubscriberSaveCallable(PersistentStoreManager store, MobileSubscriber subscriber) {
        this.store = store;
        this.subscriber = subscriber;
        notifyAfterCreate = true;
    }

    public final Boolean call() throws Exception {
        store.helper.getMobileSubscriberDao().create(subscriber);
        if (notifyAfterCreate)
            store.fetchPlansForMobileSubscriber(subscriber);
        return Boolean.TRUE;
    }
}
