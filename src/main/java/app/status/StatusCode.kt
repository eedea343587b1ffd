package app.status

/**
 * Outcome of a sheet or screen, sent as a fragment result by its ordinal (see toBundle).
 */
enum class StatusCode {
    OK,
    CLOSE,
    CANCELLED,
}
