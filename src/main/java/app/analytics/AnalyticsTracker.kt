package app.analytics

import android.app.Application
import com.lorsatia.appsupport.consent.ConsentStates
import com.velnovel.android.mdm.client.common.utils.FirebaseEventsEnum

/**
 * App-wide analytics: events and user attributes, configured once the consent states are known.
 */
interface AnalyticsTracker {
    /** Calls the listener once analytics is ready: at once if it already is. */
    fun addListener(listener: AnalyticsEventListener)

    fun removeListener(listener: AnalyticsEventListener)

    fun initialize(consentStates: ConsentStates, application: Application)

    fun setUserProperties(properties: HashMap<String, Any>)

    fun logEvent(event: FirebaseEventsEnum)

    fun setUserAttribute(value: Any, attribute: String)
}
