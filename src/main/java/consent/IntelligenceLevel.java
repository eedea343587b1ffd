package consent;

/**
 * The consent host's start screen: any value but NOT_REQUIRED adds the Intelligence screen
 * for a user who has not given consent yet.
 */
public enum IntelligenceLevel {
    Intelligence,
    NOT_REQUIRED
}
