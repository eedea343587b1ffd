package app.telephony

/**
 * Whether the device's country takes part in the consent migration.
 */
interface CountryCheck {
    fun isCountrySupported(): Boolean
}
