package app.analytics

/**
 * Remote-configured start-up values: the onboarding questionnaire survey id and the usage-access
 * gate type (2 is the hard gate).
 */
object SyncStatusManager {
    const val DEFAULT_SURVEY_ID_FOR_CONSENT: Int = 87

    @JvmField
    var newUserSurveyId: Int = DEFAULT_SURVEY_ID_FOR_CONSENT

    @JvmField
    var uapGateStatus: Int = 3

    val gateType: Int
        get() = uapGateStatus
}
