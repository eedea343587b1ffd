package consent;

import events.Event;

import org.jetbrains.annotations.NotNull;

import runtime.Unit;

/**
 * screen is the same object as mutableScreen, exposed without its type argument.
 */
public final class ScreenViewModel extends androidx.lifecycle.c1_2 {
    @NotNull
    public final androidx.lifecycle.i0_2<Event<Unit>> mutableScreen = new androidx.lifecycle.i0_2<>();
    @NotNull
    public final androidx.lifecycle.i0_2 screen = mutableScreen;
}
