/*
 * Declares a proceed check and a completion callback for consent navigation.
 */
package consent;

public interface ConsentNavigator {
    boolean canProceed();
    void onDone();
}
