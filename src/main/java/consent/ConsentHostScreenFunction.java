package consent;

import coroutine.Continuation;

import events.Event;

import functions.Function3;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import runtime.Results;
import runtime.Unit;

import suspending.DebugInfo;
import suspending.SuspendLambda;

/**
 * Combines the screen list and selected index into one Event carrying the screen and a back flag.
 */
@DebugInfo(c = "com.lorsatia.appsupport.consent.ConsentHostViewModel$screen$1", f = "ConsentHostViewModel.kt", l = {}, m = "invokeSuspend")
public final class ConsentHostScreenFunction extends SuspendLambda implements Function3 {
    public List<? extends ConsentHostViewModel.ConsentScreen> screens;
    public int selectedIndex;

    public ConsentHostScreenFunction(Continuation<? super ConsentHostScreenFunction> continuation) {
        super(3, (Continuation) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        ConsentHostScreenFunction continuation = new ConsentHostScreenFunction((Continuation) obj3);

        continuation.screens = (List) obj;
        // The index must lie within screens, or get throws IndexOutOfBoundsException.
        continuation.selectedIndex = ((Number) obj2).intValue();

        return continuation.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        Results.throwIfFailed(result);
        List<? extends ConsentHostViewModel.ConsentScreen> screens = this.screens;
        int selectedIndex = this.selectedIndex;
        ConsentHostViewModel.ConsentScreen screen = screens.get(selectedIndex);
        // Back is allowed on every screen but the first. For example, index 0 gives false and
        // index 2 gives true.
        boolean canGoBack = selectedIndex != 0;
        return new Event(new ConsentHostViewModel.ScreenState(screen, canGoBack));
    }
}
