/*
 * Declares a single no-argument reload call.
 */
package app.plan.view;

public interface Refreshable {
    void reload();
}
