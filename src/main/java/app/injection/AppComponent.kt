/*
 * Builds and holds the application-wide dependency graph. Five lazily created singletons sit
 * behind DoubleCheck providers, three of them backed by separate SharedPreferences files. Helpers
 * such as createWorkScheduler, createCountryChecker and createHibernationChecker build a fresh
 * object on every call. Injection methods for the application, broadcast receivers and the
 * WorkManager factory draw on both kinds, so the only state shared between callers lives in the
 * singletons. The activity and view model components read these providers and factory methods
 * directly.
 */
package app.injection

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.telephony.TelephonyManager
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.core.content.ContextCompat
import app.analytics.AnalyticsTracker
import app.analytics.FirebaseAnalyticsTracker
import app.analytics.InitializationManager
import app.analytics.InitializationManagerImpl
import app.consent3.ConsentManager
import app.consent3.ConsentSettings
import app.consent3.SharedPreferencesConsentManager
import app.hibernation.Logger
import app.hibernationflow.HibernationStatusRepository
import app.hibernationflow.ShowHibernationDisableFlow
import app.hibernationstore.HibernationStore
import app.hibernationstore.SharedPreferencesHibernationStore
import app.notification2.ReconsiderNotifications
import app.notification2.ReviewNotifications
import app.hibernation2.AppHibernationChecker
import app.hibernation2.SystemTimeProvider
import app.setup.ApplicationSetup
import app.telephony.CountryChecker
import app.values.SharedPreferencesValueProvider
import app.values.ValueProvider
import com.lorsatia.appsupport.consent.DebugAlarmReceiver
import com.lorsatia.appsupport.consent.DebugNotificationReceiver
import com.lorsatia.appsupport.hibernation.UpdatedAppReceiver
import com.lorsatia.appsupport.jobs.ReconsentReminderWorker
import com.lorsatia.appsupport.jobs.ReconsiderConsentWorker
import com.velnovel.android.mdm.client.common.application.MyDataManagerApplication
import com.velnovel.android.mdm.client.common.battery.BatteryNotificationBroadcastReceiver
import dagger.hilt.android.internal.Contexts
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.DoubleCheck
import consent.WorkScheduler
import java.util.Collections
import javax.inject.Provider
import notifications.permission.NotificationPermissionResolver
import notifications.permission.PostNotificationsPermissionChecker

class AppComponent(
    @JvmField val appModule: ApplicationContextModule,
): AppComponentBase() {

    companion object {
        /**
         * Each provide method builds a new object per call, each with its own
         * AppHibernationChecker from createHibernationChecker.
         */
        @JvmStatic fun provideNotificationPermissionResolver(component: AppComponent): NotificationPermissionResolver {
            return NotificationPermissionResolver(
                component.createHibernationChecker(),
                component.notificationPermissionStore.get(),
                SystemTimeProvider(),
            )
        }

        @JvmStatic fun providePermissionChecker(component: AppComponent): PostNotificationsPermissionChecker {
            return PostNotificationsPermissionChecker(
                component.createHibernationChecker(),
            )
        }

        @JvmStatic fun provideHibernationStatusRepository(component: AppComponent): HibernationStatusRepository {
            return HibernationStatusRepository(
                component.createHibernationChecker(),
            )
        }

        /**
         * Casts the stored ConsentManager to ConsentSettings and returns that same shared
         * instance. If the manager built by selector 0 did not implement ConsentSettings, every
         * call would throw ClassCastException.
         */
        @JvmStatic fun provideConsent(component: AppComponent): ConsentSettings {
            return component.consentStore.get() as ConsentSettings
        }
    }

    /**
     * An alias for this component, handed to the child holders.
     */
    val self = this
    /**
     * Selectors 0 to 4 must match the branches of AppProvider.get. Selector 2 reads consentStore
     * and analyticsManager, so both properties must hold their providers before initializationManager's get
     * runs.
     */
    @JvmField var consentStore: Provider<ConsentManager> = provider(0)
    @JvmField var hibernationStore: Provider<HibernationStore> = provider(1)
    @JvmField var initializationManager: Provider<InitializationManager> = provider(2)
    @JvmField var analyticsManager: Provider<AnalyticsTracker> = provider(3)
    @JvmField var notificationPermissionStore: Provider<ValueProvider> = provider(4)

    override fun injectApplication(application: MyDataManagerApplication) {
        // Getting the initialization manager runs selector 2, which creates the consent manager
        // and analytics tracker if they do not exist yet. The consentStore.get below then returns
        // that same manager.
        application.initializationManager = initializationManager.get()
        // ApplicationSetup receives its own WorkScheduler and both notification factories, built
        // from the module's context.
        application.applicationSetup = ApplicationSetup(
            Logger(),
            ReconsiderNotifications.create(applicationContext()),
            ReviewNotifications.create(applicationContext()),
            createCountryChecker(),
            consentStore.get(),
            createWorkScheduler(),
        )
    }

    override fun injectBatteryReceiver(receiver: BatteryNotificationBroadcastReceiver) {
        receiver.analyticsTracker = analyticsManager.get()
    }

    override fun onNotification(receiver: DebugNotificationReceiver) {
        receiver.consentStore = consentStore.get()
    }

    override fun onAlarm(receiver: DebugAlarmReceiver) {
        // Each alarm gets a newly built scheduler, which shares only the application context with
        // the schedulers given to the application and the workers.
        receiver.workScheduler = createWorkScheduler()
    }

    override fun registerReceiver(receiver: UpdatedAppReceiver) {
        // Each update broadcast gets its own flow with a new hibernation checker, but the
        // hibernation store inside it is the shared singleton.
        receiver.showHibernationDisableFlow = createHibernationDisableFlow()
    }

    override fun getFeatureFlags(): Set<Boolean> = Collections.emptySet()

    /**
     * Helpers here call this again rather than caching the context, so all of them read the
     * module-supplied application context.
     */
    fun applicationContext(): Context = ApplicationContextModule_ProvideContextFactory.provideContext(appModule)

    override fun serviceComponentBuilder(): AppHolder { return AppHolder(self) }

    override fun retainedComponentBuilder(): ComponentHolder { return ComponentHolder(self) }

    fun createWorkScheduler(): WorkScheduler {
        return WorkScheduler(applicationContext(),)
    }

    private fun <T> provider(selector: Int): Provider<T> {
        // DoubleCheck makes each binding a lazily built, thread-safe singleton: the first get runs
        // AppProvider.get once, and every later get, from any thread, returns that result.
        return DoubleCheck.provider(AppProvider<T>(this, selector))
    }

    /**
     * WorkManager's factory: the consent workers get their arguments from this component; any
     * other worker gets WorkManager's default (null).
     */
    val workerFactory = object : WorkerFactory() {
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
            when (workerClassName) {
                // Matching uses exact string equality with the worker's fully qualified class
                // name. The workers build their notification helpers from the appContext
                // WorkManager passes in, while the scheduler and country checker use this
                // component's context.
                ReconsiderConsentWorker::class.java.name -> ReconsiderConsentWorker(
                    createWorkScheduler(), ReconsiderNotifications.create(appContext), consentStore.get(), appContext, workerParameters)
                ReconsentReminderWorker::class.java.name -> ReconsentReminderWorker(
                    workScheduler = createWorkScheduler(), reviewConsentNotification = ReviewNotifications.create(appContext),
                    consentStore = consentStore.get(), countryManager = createCountryChecker(), appContext = appContext, workerParams = workerParameters)
                else -> null
            }
    }

    fun createCountryChecker(): CountryChecker {
        val context = applicationContext()
        // getSystemService returns null when the device offers no TelephonyManager. That case
        // fails here, so every caller of createCountryChecker, including creation of the consent
        // manager, throws IllegalStateException on such a device.
        val manager = ContextCompat.getSystemService(context, TelephonyManager::class.java)
            ?: throw IllegalStateException("TelephonyManager is somehow not a supported system service class.")
        return CountryChecker(
            manager,
            context.resources,
        )
    }

    fun createHibernationChecker(): AppHibernationChecker {
        return AppHibernationChecker(applicationContext(),)
    }

    fun createHibernationDisableFlow(): ShowHibernationDisableFlow {
        // The checker and time provider are new for each flow, while the store is the shared
        // instance, so state one flow writes through the store is seen by later flows.
        return ShowHibernationDisableFlow(
            createHibernationChecker(),
            hibernationStore.get(),
            SystemTimeProvider(),
        )
    }

    // The selector decides which singleton binding this provider creates.
    class AppProvider<T>(val component: AppComponent, val selector: Int): Provider<T> {
        @Suppress("UNCHECKED_CAST")
        override fun get(): T {
            return when (selector) {
                0 -> {
                    // Building the consent manager also builds a country checker, so it can throw
                    // IllegalStateException. DoubleCheck then keeps no instance, and the next get
                    // tries again.
                    val context = component.applicationContext()
                    val countryManager = component.createCountryChecker()
                    val timeProvider = SystemTimeProvider()
                    SharedPreferencesConsentManager(
                        timeProvider,
                        context.applicationContext.getSharedPreferences("as_consent", MODE_PRIVATE),
                        countryManager,
                    )
                }
                1 -> {
                    SharedPreferencesHibernationStore(
                        component.applicationContext().getSharedPreferences("as_hibernation_permission_store", MODE_PRIVATE),
                    )
                }
                // This branch depends on selectors 0 and 3 through consentStore and
                // analyticsManager.
                2 -> {
                    // Contexts.getApplication unwraps the Application from the module context. The
                    // hibernation repository and permission checker built here are new objects,
                    // not shared with other callers.
                    InitializationManagerImpl(
                        Contexts.getApplication(component.applicationContext()),
                        component.consentStore.get(),
                        HibernationStatusRepository(component.createHibernationChecker()),
                        providePermissionChecker(component),
                        component.analyticsManager.get()
                    )
                }
                3 -> {
                    FirebaseAnalyticsTracker()
                }
                4 -> {
                    SharedPreferencesValueProvider(
                        component.applicationContext().getSharedPreferences("as_notification_permission_store", MODE_PRIVATE),
                    )
                }
                else -> throw AssertionError(selector)
            } as T
        }
    }
}
