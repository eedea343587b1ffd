/*
 * Enum with a single constant, Intelligence.
 */
package consent;

public enum IntelligenceMode {
    Intelligence
}
