/*
 * Declares a checked flag that can be read and set.
 */
package app.plan.view;

public interface CheckableItem {
    boolean isChecked();

    void setChecked(boolean checked);
}
