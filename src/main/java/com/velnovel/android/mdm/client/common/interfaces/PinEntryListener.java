package com.velnovel.android.mdm.client.common.interfaces;

/**
 * The host of PinEntryFragment: takes the entered PIN of a shared plan group.
 */
public interface PinEntryListener {

    void submitPin(String pin);

    void showErrorMessage(String message);

    void showPinHelp();

    /** The PIN the screen was opened with (from a shared link), or null. */
    String getPreSetPin();
}
