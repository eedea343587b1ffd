package consent

/**
 * Topic of the more-info sheet opened from the consent screens: the consent library's
 * IntelligenceMode.
 */
typealias MoreInfoSubject = IntelligenceMode
