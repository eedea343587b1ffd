package consent;

/**
 * Only one constant, so a non-null value is always Intelligence.
 */
public enum IntelligenceLevel {
    Intelligence,
    NOT_REQUIRED
}
