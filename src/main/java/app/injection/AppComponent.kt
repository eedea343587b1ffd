package app.injection

import android.content.Context.MODE_PRIVATE
import android.telephony.TelephonyManager
import app.analytics.AnalyticsTracker
import app.analytics.AnalyticsTrackerImpl
import app.analytics.InitializationManager
import app.analytics.InitializationManagerImpl
import app.consent3.ConsentManager
import app.consent3.ConsentSettings
import app.consent3.SharedPreferencesConsentManager
import app.country.CountryManager
import app.hibernation.Logger
import app.hibernationflow.HibernationStatusRepository
import app.hibernationflow.ShowHibernationDisableFlow
import app.hibernationstore.HibernationStore
import app.hibernationstore.SharedPreferencesHibernationStore
import app.notification.ReconsiderConsentNotificationFactory
import app.notification.ReviewConsentNotificationFactory
import app.hibernation2.AppHibernationChecker
import app.platform.SystemTimeProvider
import app.setup.ApplicationSetup
import app.values.SharedPreferencesValueProvider
import app.values.ValueProvider
import com.lorsatia.appsupport.consent.DebugAlarmReceiver
import com.lorsatia.appsupport.consent.DebugNotificationReceiver
import com.lorsatia.appsupport.hibernation.UpdatedAppReceiver
import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication
import com.velnovel.android.mdm.client.common.battery.BatteryNotificationBroadcastReceiver
import consent.WorkScheduler
import java.util.Collections
import notifications.permission.NotificationPermissionResolver
import notifications.permission.PostNotificationsPermissionChecker

class AppComponent(
    val appModule: cc.a_2,
    val preferences: androidx.preference.a_2
): AppComponentBase() {

    companion object {
        /**
         * Each provide method builds a new object per call, each with its own
         * AppHibernationChecker from createPackageManagerHelper.
         */
        fun provideNotificationHelper(component: AppComponent): NotificationPermissionResolver {
            return NotificationPermissionResolver(
                component.createPackageManagerHelper(),
                component.notificationPermissionStore.get(),
                SystemTimeProvider(),
            )
        }

        fun providePermissionChecker(component: AppComponent): PostNotificationsPermissionChecker {
            return PostNotificationsPermissionChecker(
                component.createPackageManagerHelper(),
            )
        }

        fun provideSystemHibernationChecker(component: AppComponent): HibernationStatusRepository {
            return HibernationStatusRepository(
                component.createPackageManagerHelper(),
            )
        }

        /**
         * The cast succeeds only if the object held by consentStore also implements
         * ConsentSettings; otherwise it throws ClassCastException.
         */
        fun provideConsent(component: AppComponent): ConsentSettings {
            return component.consentStore.get() as ConsentSettings
        }
    }

    val self = this
    /**
     * Selectors 0 to 4 must match the branches of AppProvider.get. Selector 2 reads consentStore
     * and analyticsManager, so both properties must hold their providers before appTracker's get
     * runs.
     */
    var consentStore: ic.a_2<ConsentManager> = provider(0)
    var hibernationStore: ic.a_2<HibernationStore> = provider(1)
    var appTracker: ic.a_2<InitializationManager> = provider(2)
    var analyticsManager: ic.a_2<AnalyticsTracker> = provider(3)
    var notificationPermissionStore: ic.a_2<ValueProvider> = provider(4)

    override fun injectApplication(application: MyDataManagerApplication) {
        application.initializationManager = appTracker.get()
        // ApplicationSetup receives its own WorkScheduler and both notification factories, built
        // from appModule.a; !! throws NullPointerException if that value is null.
        application.applicationSetup = ApplicationSetup(
            Logger(),
            ReconsiderConsentNotificationFactory.create(appModule.a!!),
            ReviewConsentNotificationFactory.create(appModule.a!!),
            createCountryManager(),
            consentStore.get(),
            createConnectivityHelper(),
        )
    }

    override fun injectBatteryReceiver(receiver: BatteryNotificationBroadcastReceiver) {
        receiver.analyticsTracker = analyticsManager.get()
    }

    override fun onNotification(receiver: DebugNotificationReceiver) {
        receiver.consentStore = consentStore.get()
    }

    override fun onAlarm(receiver: DebugAlarmReceiver) {
        receiver.workScheduler = createConnectivityHelper()
    }

    override fun registerReceiver(receiver: UpdatedAppReceiver) {
        receiver.hibernationFlow = createHibernationTracker()
    }

    /**
     * Collections.emptySet is immutable, so adding to the returned set throws
     * UnsupportedOperationException.
     */
    override fun getFeatureFlags(): Set<Boolean> = Collections.emptySet()

    /**
     * A new holder is made on every call; it gets this component, not a copy.
     */
    override fun createServiceComponent(): AppHolder { return AppHolder(self) }

    override fun createViewModelComponent(): ComponentHolder { return ComponentHolder(self) }

    /**
     * Returns a new WorkScheduler per call, so onAlarm and every view model factory hold separate
     * instances.
     */
    fun createConnectivityHelper(): WorkScheduler {
        return WorkScheduler(appModule.a!!,)
    }

    private fun <T> provider(selector: Int): ic.a_2<T> {
        return fc.a_2.a(AppProvider<T>(this, selector))
    }

    fun createCountryManager(): CountryManager {
        val context = appModule.a!!
        // A null lookup becomes an IllegalStateException here instead of reaching CountryManager.
        val manager = e0.a_2.d.b(context, TelephonyManager::class.java)
            ?: throw IllegalStateException("TelephonyManager is somehow not a supported system service class.")
        return CountryManager(
            manager,
            context.resources,
        )
    }

    fun createPackageManagerHelper(): AppHibernationChecker {
        return AppHibernationChecker(appModule.a!!,)
    }

    /**
     * Each call gets its own AppHibernationChecker and SystemTimeProvider, but the store always
     * comes from hibernationStore.
     */
    fun createHibernationTracker(): ShowHibernationDisableFlow {
        return ShowHibernationDisableFlow(
            createPackageManagerHelper(),
            hibernationStore.get(),
            SystemTimeProvider(),
        )
    }

    // The selector decides which singleton binding this provider creates.
    class AppProvider<T>(val component: AppComponent, val selector: Int): ic.a_2<T> {
        @Suppress("UNCHECKED_CAST")
        override fun get(): T {
            return when (selector) {
                // The preference file names identify stored data. Renaming one starts from an
                // empty file, and MODE_PRIVATE keeps each file readable only by this app.
                0 -> {
                    val context = component.appModule.a!!
                    val countryManager = component.createCountryManager()
                    val timeProvider = SystemTimeProvider()
                    SharedPreferencesConsentManager(
                        timeProvider,
                        context.applicationContext.getSharedPreferences("as_consent", MODE_PRIVATE),
                        countryManager,
                    )
                }
                1 -> {
                    SharedPreferencesHibernationStore(
                        component.appModule.a!!.getSharedPreferences("as_hibernation_permission_store", MODE_PRIVATE),
                    )
                }
                // This branch depends on selectors 0 and 3 through consentStore and
                // analyticsManager, and it forces the a6.a_2.f result non-null with !!.
                2 -> {
                    InitializationManagerImpl(
                        a6.a_2.f(component.appModule.a)!!,
                        component.consentStore.get(),
                        HibernationStatusRepository(component.createPackageManagerHelper()),
                        providePermissionChecker(component),
                        component.analyticsManager.get()
                    )
                }
                3 -> {
                    AnalyticsTrackerImpl()
                }
                4 -> {
                    SharedPreferencesValueProvider(
                        (component.appModule.a!!).getSharedPreferences("as_notification_permission_store", MODE_PRIVATE),
                    )
                }
                else -> throw AssertionError(selector)
            } as T
        }
    }
}
