package consent

/**
 * Button pressed on the intelligence consent screen, passed to the host activity.
 */
enum class IntelligenceButtonTypes {
    Continue,
    Deny,
}
