/*
 * Turns a list of consent screens and a selected position into an Event that holds the screen to
 * show and whether going back is allowed. Each invoke call builds a fresh instance, stores its two
 * arguments in that instance's fields and runs invokeSuspend at once, which reads them back. The
 * fields only carry values from invoke to invokeSuspend.
 */
package consent;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

import org.jetbrains.annotations.NotNull;

import util.Event;

@DebugMetadata(c = "com.lorsatia.appsupport.consent.ConsentHostViewModel$screen$1", f = "ConsentHostViewModel.kt", l = {}, m = "invokeSuspend")
public final class ConsentHostScreenFunction extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public List<? extends ConsentHostViewModel.ConsentScreen> screens;
    public int selectedIndex;

    // Arity 3 covers the two inputs plus the completion continuation.
    public ConsentHostScreenFunction(Continuation<? super ConsentHostScreenFunction> continuation) {
        super(3, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object screens, Object selectedIndex, Object completion) {
        // A new instance per call means two invocations never overwrite each other's screens or
        // index.
        ConsentHostScreenFunction function = new ConsentHostScreenFunction((Continuation) completion);

        function.screens = (List) screens;
        function.selectedIndex = ((Number) selectedIndex).intValue();

        return function.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        ResultKt.throwOnFailure(result);
        List<? extends ConsentHostViewModel.ConsentScreen> screens = this.screens;
        int selectedIndex = this.selectedIndex;
        // An index outside 0..size-1 throws IndexOutOfBoundsException from List.get.
        ConsentHostViewModel.ConsentScreen screen = screens.get(selectedIndex);
        // Only the first screen blocks going back: index 0 gives false, and index 2 of three
        // screens gives the third screen with true.
        boolean canGoBack = selectedIndex != 0;
        return new Event(new ConsentHostViewModel.ScreenState(screen, canGoBack));
    }
}
