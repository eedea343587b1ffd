/*
 * Supplies the view model map for the view model scope. Each of the three entries maps a view
 * model's fully qualified class name to a ViewModelFactory that builds a new instance on every
 * get. The factories take shared singletons and fresh helpers from AppComponent. Nothing is cached
 * here, so each view model creation also creates new permission resolvers, checkers and flows.
 */
package app.injection

import androidx.lifecycle.ViewModel
import app.filter.ConsentStoreAdapter
import app.hibernationflow.HibernationStatusRepository
import app.hibernation2.SystemTimeProvider
import com.lorsatia.appsupport.feedback.FeedbackUseCase
import com.lorsatia.appsupport.feedback.FeedbackViewModel
import com.velnovel.android.mdm.client.common.activity.onboarding.OnboardingViewModel
import com.velnovel.android.mdm.client.common.activity.summary.SummaryViewModel
import java.util.Collections
import javax.inject.Provider
import notifications.permission.SetPermissionRequestDismissed

class ViewModelComponent(
    val appComponent: AppComponent,
    retainedComponent: RetainedComponent
): FragmentComponentBase() {

    /**
     * These providers have no caching wrapper, unlike AppComponent's, so reuse of a view model
     * depends on the ViewModel store, not on this class.
     */
    var feedbackProvider = ViewModelFactory<FeedbackViewModel>(appComponent, this, 0)
    var onboardingProvider = ViewModelFactory<OnboardingViewModel>(appComponent, this, 1)
    var summaryProvider = ViewModelFactory<SummaryViewModel>(appComponent, this, 2)

    @Suppress("UNCHECKED_CAST")
    override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> {
        // Keys must equal the class names exactly, because the map is looked up by name; a typo
        // would leave that view model without a provider.
        val map = LinkedHashMap<String, Any>(3)
        map.put("com.lorsatia.appsupport.feedback.FeedbackViewModel", feedbackProvider)
        map.put("com.velnovel.android.mdm.client.common.activity.onboarding.OnboardingViewModel", onboardingProvider)
        map.put("com.velnovel.android.mdm.client.common.activity.summary.SummaryViewModel", summaryProvider)

        // With three entries the map is not empty here, so callers get an unmodifiable view. The
        // cast only relabels the value type, since each value is a Provider.
        return if (map.isEmpty()) Collections.emptyMap() else Collections.unmodifiableMap(map as Map<String, Provider<ViewModel>>)
    }

    // The selector decides which view model this provider creates.
    class ViewModelFactory<T>(
        val component: AppComponent,
        val owner: ViewModelComponent,
        val selector: Int
    ): Provider<T> {
        @Suppress("UNCHECKED_CAST")
        override fun get(): T {
            return when (selector) {
                // component and owner.appComponent are the same object, since both come from the
                // constructor's appComponent, so both arguments read the same context.
                0 -> {
                    FeedbackViewModel(
                        component.applicationContext(),
                        FeedbackUseCase(
                            owner.appComponent.applicationContext(),
                        ),
                    )
                }
                1 -> {
                    // Each onboarding view model gets its own permission resolver, built with a
                    // new hibernation checker, while the tracker is the shared singleton.
                    OnboardingViewModel(
                        AppComponent.provideNotificationPermissionResolver(component),
                        component.analyticsManager.get(),
                    )
                }
                2 -> {
                    SummaryViewModel(
                        ConsentStoreAdapter(component.consentStore.get()),
                        AppComponent.provideNotificationPermissionResolver(component),
                        SetPermissionRequestDismissed(
                            component.notificationPermissionStore.get(),
                            SystemTimeProvider(),
                        ),
                        AppComponent.providePermissionChecker(component),
                        component.createHibernationDisableFlow(),
                        HibernationStatusRepository(component.createHibernationChecker()),
                    ).let {
                        // The tracker is assigned after construction, so it is still unset inside
                        // the SummaryViewModel constructor and in anything that constructor runs.
                        it.firebaseAnalyticsManager = owner.appComponent.analyticsManager.get()
                        it
                    }
                }
                else -> throw AssertionError(selector)
            } as T
        }
    }
}
