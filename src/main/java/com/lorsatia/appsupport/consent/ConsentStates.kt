package com.lorsatia.appsupport.consent

import java.io.Serializable

/**
 * The four consent choices, as stored by the consent store and sent in fragment results.
 */
data class ConsentStates(
    val interestBasedAdvertising: Boolean,
    val crashReporting: Boolean,
    val usageAnalytics: Boolean,
    val adPersonalization: Boolean,
) : Serializable {
    val isAnalyticsEnabled: Boolean
        get() = usageAnalytics

    val isCrashReportingEnabled: Boolean
        get() = crashReporting
}
