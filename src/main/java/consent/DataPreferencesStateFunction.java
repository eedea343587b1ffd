/*
 * Rejects a missing consent-states value. A non-null value yields Unit, and null throws
 * IllegalArgumentException with the message below. invoke goes through create, which builds a new
 * instance that holds the argument, and then runs invokeSuspend on that new instance. The
 * receiving object's own state field is left as it was.
 */
package consent;

import com.lorsatia.appsupport.consent.ConsentStates;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

@DebugMetadata(c = "com.lorsatia.appsupport.consent.DataPreferencesViewModel$state$1", f = "DataPreferencesViewModel.kt", l = {}, m = "invokeSuspend")
public final class DataPreferencesStateFunction extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object state;

    public DataPreferencesStateFunction(Continuation<? super DataPreferencesStateFunction> continuation) {
        super(2, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object state, Object completion) {
        // The cast throws ClassCastException for any non-null value that is not ConsentStates.
        // Null passes the cast and is caught by the check in invokeSuspend.
        return ((DataPreferencesStateFunction) (Object) create((ConsentStates) state, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    @NotNull
    public final Continuation<Unit> create(Object state, @NotNull Continuation<?> continuation) {
        DataPreferencesStateFunction function = new DataPreferencesStateFunction((Continuation) continuation);

        function.state = state;

        return (Continuation<Unit>) (Continuation) function;
    }

    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        // throwOnFailure rethrows a failed resume result before the state is read.
        ResultKt.throwOnFailure(result);
        ConsentStates consentStates = (ConsentStates) this.state;
        if (consentStates != null) {
            return Unit.INSTANCE;
        }
        throw new IllegalArgumentException(("ConsentStates should not be null. The Data Preferences screen is expected to be shown only after the user has set consent at least once, in the onboarding.").toString());
    }
}
