/*
 * Wires activity-scoped fragments to their dependencies. Each inject method either copies an
 * app-wide singleton from AppComponent into a fragment field, or gives the fragment an assisted
 * factory that it later calls with runtime arguments to build its view model. The three factories
 * come from FeatureProvider, chosen by a numeric selector and memoized by SingleCheck. A fragment
 * therefore receives the same factory object each time, while every create call builds a new view
 * model. The create calls read AppComponent's providers only when they run, not when this
 * component is constructed.
 */
package app.injection

import app.consent2.ReconsiderConsentBottomSheet
import app.dataplan.ui.AboutFragment
import app.dataplan.ui.HibernationSettingsFragment
import app.dataplan.ui.SummaryMobileFragment
import app.notification2.ReconsiderNotifications
import app.notification2.ReviewNotifications
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.internal.SingleCheck
import javax.inject.Provider
import app.planconfig.VelraNexSetupFragment
import consent.ConsentFragment
import consent.ConsentHostFragment
import consent.ConsentHostViewModel
import consent.DataPreferencesViewModel
import consent.IntelligenceConsentFragment
import consent.IntelligenceConsentViewModel
import consent.IntelligenceLevel

class ActivityComponent(
    val appComponent: AppComponent,
    retainedComponent: RetainedComponent,
    val builder: ActivityInjector
): ServiceComponentBase() {

    companion object {
        /**
         * Wraps the selector-based provider in SingleCheck, so the first get builds the factory
         * and later gets return that same object. A selector outside 0 to 2 fails with an
         * AssertionError only when get is first called.
         */
        private fun <T> new(component: AppComponent, selector: Int): Provider<T> {
            return SingleCheck.provider(FeatureProvider<T>(component, selector))
        }
    }

    /**
     * Selectors 0, 1 and 2 must line up with the branches of FeatureProvider.get. Swapping them
     * would hand a fragment a factory of the wrong type, failing with a ClassCastException where
     * the inject method assigns the field.
     */
    var consentHostFactory: Provider<ConsentHostViewModel.ViewModelFactory> = new(appComponent, 0)
    var dataPreferencesFactory: Provider<DataPreferencesViewModel.DataPreferencesCreator> = new(appComponent, 1)
    var intelligenceConsentFactory: Provider<IntelligenceConsentViewModel.IntelligenceConsentViewModelFactory> = new(appComponent, 2)

    /**
     * Hilt's default view model factory lookup comes from the injector this component was created
     * with, not from this class.
     */
    override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory = builder.getHiltInternalFactoryFactory()

    override fun inject(consentHostFragment: ConsentHostFragment) {
        consentHostFragment.viewModelAssistedFactory = consentHostFactory.get()
    }

    override fun inject(intelligenceConsentFragment: IntelligenceConsentFragment) {
        intelligenceConsentFragment.viewModelFactory = intelligenceConsentFactory.get()
    }

    override fun inject(consentFragment: ConsentFragment) {
        consentFragment.viewModelAssistedFactory = dataPreferencesFactory.get()
    }

    override fun injectAboutFragment(aboutFragment: AboutFragment) {
        // Every fragment that takes a tracker gets the same instance, since analyticsManager in
        // AppComponent is a DoubleCheck singleton.
        aboutFragment.analyticsTracker = appComponent.analyticsManager.get()
    }

    override fun injectFragment(reconsiderConsentBottomSheet: ReconsiderConsentBottomSheet) {
        reconsiderConsentBottomSheet.consentStore = appComponent.consentStore.get()
    }

    override fun inject(hibernationSettingsFragment: HibernationSettingsFragment) {
        hibernationSettingsFragment.firebaseAnalyticsManager = appComponent.analyticsManager.get()
    }

    override fun onFragmentReady(velraNexSetupFragment: VelraNexSetupFragment) {
        velraNexSetupFragment.analytics = appComponent.analyticsManager.get()
    }

    override fun injectSummaryMobileFragment(summaryMobileFragment: SummaryMobileFragment) {
        summaryMobileFragment.analytics = appComponent.analyticsManager.get()
    }

    override fun inject() { }

    // The selector decides which assisted factory this provider hands out.
    class FeatureProvider<T>(val component: AppComponent, val selector: Int): Provider<T> {
        @Suppress("UNCHECKED_CAST")
        override fun get(): T {
            // Each create call builds fresh collaborators: a new WorkScheduler from
            // createWorkScheduler, and consent settings looked up again through consentStore.
            return when (selector) {
                0 -> object : ConsentHostViewModel.ViewModelFactory {
                    override fun create(automaticFlow: Boolean, startScreen: IntelligenceLevel, crashReportsVisible: Boolean, analyticsVisible: Boolean, adAttributionVisible: Boolean): ConsentHostViewModel {
                        // Both notification helpers are created from the application context, not
                        // from the fragment's context.
                        return ConsentHostViewModel(
                            ReviewNotifications.create(component.applicationContext()),
                            ReconsiderNotifications.create(component.applicationContext()),
                            AppComponent.provideConsent(component),
                            component.createWorkScheduler(),
                            automaticFlow,
                            startScreen,
                        )
                    }
                } as T
                1 -> object : DataPreferencesViewModel.DataPreferencesCreator {
                    override fun create(isSubscribed: Boolean, extra1: Boolean, extra2: Boolean, extra3: Boolean): DataPreferencesViewModel {
                        return DataPreferencesViewModel(
                            component.createWorkScheduler(),
                            AppComponent.provideConsent(component),
                            isSubscribed,
                        )
                    }
                } as T
                2 -> object : IntelligenceConsentViewModel.IntelligenceConsentViewModelFactory {
                    override fun create(country: String, isEu: Boolean): IntelligenceConsentViewModel {
                        // The arguments are passed as isEu and then country, the reverse of
                        // create's parameter order, so this call must follow the constructor's
                        // positional order.
                        return IntelligenceConsentViewModel(
                            AppComponent.provideConsent(component),
                            isEu,
                            country
                        )
                    }
                } as T
                else -> throw AssertionError(selector)
            }
        }
    }
}
