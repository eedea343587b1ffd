/*
 * Holds one LiveData of Unit events. screen is the very same object as mutableScreen, exposed
 * under a raw type.
 */
package consent;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import util.Event;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;

public final class ScreenViewModel extends ViewModel {
    @NotNull
    public final MutableLiveData<Event<Unit>> mutableScreen = new MutableLiveData<>();
    @NotNull
    public final MutableLiveData screen = mutableScreen;
}
