package com.lorsatia.appsupport.consent.model

import java.io.Serializable

/**
 * The choice made on the intelligence consent screen: whether analytics is allowed, and whether
 * ads are allowed (the user may be asked again later).
 */
data class IntelligenceConsentData(
    val analyticsAllowed: Boolean,
    val adsAllowed: Boolean,
) : Serializable
