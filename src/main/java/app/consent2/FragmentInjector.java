/*
 * Injects a ReconsiderConsentBottomSheet; HiltBottomSheetFragment casts its component to this
 * interface.
 */
package app.consent2;

public interface FragmentInjector {
    void injectFragment(ReconsiderConsentBottomSheet modalBottomSheetFragment);
}
