package consent

/**
 * Topic of the more-info sheet opened from the consent screens.
 */
enum class MoreInfoSubject {
    Intelligence,
}
