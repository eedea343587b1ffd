package app.injection;

import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Adapts a two-argument function call to the application's initializer.
 */
public final class ApplicationInvoker implements Function2 {
    public final MyDataManagerApplication application;

    public ApplicationInvoker(MyDataManagerApplication application) {
        this.application = application;
    }

    @Override
    public Object invoke(Object p1, Object continuation) {
        // p1 is ignored. continuation must be a Continuation, otherwise the cast throws ClassCastException.
        return application.initializer.run((Continuation) continuation);
    }
}
