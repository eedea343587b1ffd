package app.consent3;

import com.lorsatia.appsupport.consent.ConsentStates;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

/**
 * Adds separate ads and analytics flags to ConsentManager.
 */
public interface ConsentSettings extends ConsentManager {
    Unit setAdsConsent(boolean consentGiven);

    Unit applyConsentState(@NotNull ConsentStates consentStates);

    Boolean getAdsAllowed();

    Boolean getAnalyticsAllowed();
}
