/*
 * Declares an interface with no members, adding no behaviour.
 */
package app.ui;

public interface CircleConfig {
}
