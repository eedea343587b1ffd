package app.tracking;

import android.content.Context;

/**
 * The tracking library's client for this app: the application context and the GUID it reports
 * under. ConsentManagerHolder.getManager builds it once.
 */
public final class PlanConfigBatchCreator {
    public final Context context;
    public final String guid;

    public PlanConfigBatchCreator(Context context, String guid) {
        this.context = context;
        this.guid = guid;
    }
}
