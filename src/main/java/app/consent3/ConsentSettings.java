package app.consent3;

import com.lorsatia.appsupport.consent.ConsentStates;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the ads consent, the review-required flag and the reconsider reminder flag to
 * ConsentManager.
 */
public interface ConsentSettings extends ConsentManager {
    Unit setAdsConsent(boolean consentGiven);

    Unit applyConsentState(@NotNull ConsentStates consentStates);

    Boolean isReviewRequired();

    Boolean isReconsiderReminderEnabled();
}
