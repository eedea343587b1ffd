package app.presenter;

/**
 * Waits in ConsentBase.pendingListeners until the consent provider is ready, then hears about it
 * once.
 */
public interface PendingConsentListener {
    void onConsentReady();
}
