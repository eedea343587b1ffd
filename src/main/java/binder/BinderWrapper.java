/*
 * Wraps an IBinder so it can be passed where an IInterface is needed; asBinder returns the wrapped
 * binder unchanged.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;

public class BinderWrapper implements IInterface {

    public final IBinder binder;

    public BinderWrapper(IBinder binder) {
        this.binder = binder;
    }

    /**
     * @return the wrapped binder
     */
    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

}
