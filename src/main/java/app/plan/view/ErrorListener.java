/*
 * Declares a single callback that receives an error message string.
 */
package app.plan.view;

public interface ErrorListener {
    void onError(String message);
}
