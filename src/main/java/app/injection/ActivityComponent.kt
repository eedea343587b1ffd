package app.injection

import app.consent2.ReconsiderConsentBottomSheet
import app.dataplan.ui.AboutFragment
import app.dataplan.ui.HibernationSettingsFragment
import app.dataplan.ui.SummaryMobileFragment
import app.notification.ReconsiderConsentNotificationFactory
import app.notification.ReviewConsentNotificationFactory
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
): ActivityComponentBase() {

    companion object {
        /**
         * The selector picks the factory (0 host, 1 data preferences, 2 intelligence consent) and
         * must agree with T. The cast to T is unchecked, so a mismatch only shows up as a
         * ClassCastException where the result is used.
         */
        private inline fun <T> new(component: AppComponent, selector: Int): ic.a_2<T> {
            return fc.c_2.a(FeatureProvider<T>(component, selector))
        }
    }

    /**
     * Selectors 0 to 2 must stay in step with the branches in FeatureProvider.get; any other value
     * throws AssertionError when get is called.
     */
    var storeFactory: ic.a_2<ConsentHostViewModel.ViewModelFactory> = new(appComponent, 0)
    var sessionFactory: ic.a_2<DataPreferencesViewModel.DataPreferencesCreator> = new(appComponent, 1)
    var connectionFactory: ic.a_2<IntelligenceConsentViewModel.IntelligenceConsentViewModelFactory> = new(appComponent, 2)

    override fun getBuilder(): bc.a_2.c_2 = builder.viewModelBuilder()

    override fun inject(consentHostFragment: ConsentHostFragment) {
        consentHostFragment.assistedFactory = storeFactory.get()
    }

    override fun inject(intelligenceConsentFragment: IntelligenceConsentFragment) {
        intelligenceConsentFragment.viewModelFactory = connectionFactory.get()
    }

    override fun inject(consentFragment: ConsentFragment) {
        consentFragment.viewModelAssistedFactory = sessionFactory.get()
    }

    /**
     * Every inject method reads its provider again on each call, and the four analytics fields all
     * come from appComponent.analyticsManager.
     */
    override fun injectActivity(aboutFragment: AboutFragment) {
        aboutFragment.spanListener = appComponent.analyticsManager.get()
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

    override fun onSummaryMobileReady(summaryMobileFragment: SummaryMobileFragment) {
        summaryMobileFragment.analytics = appComponent.analyticsManager.get()
    }

    override fun inject() { }

    // The selector decides which assisted factory this provider hands out.
    class FeatureProvider<T>(val component: AppComponent, val selector: Int): ic.a_2<T> {
        @Suppress("UNCHECKED_CAST")
        override fun get(): T {
            // Each create call builds fresh collaborators: a new WorkScheduler from
            // createConnectivityHelper, and consent settings looked up again through consentStore.
            return when (selector) {
                0 -> object : ConsentHostViewModel.ViewModelFactory {
                    override fun create(intelligenceRequired: Boolean, startScreen: IntelligenceLevel, isDarkMode: Boolean, isLightMode: Boolean, isMoreTimePassed: Boolean): ConsentHostViewModel {
                        // Both notification factories read appModule.a with !!, so create throws
                        // NullPointerException while that value is null.
                        return ConsentHostViewModel(
                            ReviewConsentNotificationFactory.create(component.appModule.a!!),
                            ReconsiderConsentNotificationFactory.create(component.appModule.a!!),
                            AppComponent.provideConsent(component),
                            component.createConnectivityHelper(),
                            intelligenceRequired,
                            startScreen,
                        )
                    }
                } as T
                1 -> object : DataPreferencesViewModel.DataPreferencesCreator {
                    override fun create(isSubscribed: Boolean, extra1: Boolean, extra2: Boolean, extra3: Boolean): DataPreferencesViewModel {
                        return DataPreferencesViewModel(
                            component.createConnectivityHelper(),
                            AppComponent.provideConsent(component),
                            isSubscribed,
                        )
                    }
                } as T
                2 -> object : IntelligenceConsentViewModel.IntelligenceConsentViewModelFactory {
                    override fun create(country: String, isEu: Boolean): IntelligenceConsentViewModel {
                        // The arguments go isEu, then country, which reverses the parameter order
                        // of create.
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
