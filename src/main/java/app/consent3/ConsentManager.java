/*
 * Declares the operations for recording, querying and persisting a user's consent; methods that
 * take a Continuation and return Object follow Kotlin's suspending-function convention.
 */
package app.consent3;

import com.lorsatia.appsupport.consent.ConsentStates;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;

public interface ConsentManager {
    Unit updateConsent(boolean consentGiven);

    Object isConsentGiven(@NotNull Continuation<? super Boolean> continuation);

    ConsentStates getConsentState();

    @NotNull
    ConsentStatesFlow getConsentDetails();

    Object saveConsent(Boolean consentGiven, @NotNull Continuation<? super Unit> continuation);

    Unit markConsentShown();
}
