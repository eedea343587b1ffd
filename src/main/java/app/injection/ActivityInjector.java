/*
 * Injects each activity type from the app-wide component it holds, and hands out builders for
 * fragment components and view models. Most inject methods use one order: set useCase from the
 * hibernation status repository provider, call initServices(), then fill analytics and consent
 * fields from singleton providers. initServices() resolves the Application and builds the
 * initialization collaborators, so any failure there stops the assignments that follow it.
 * HibernationActivity, BatterySamsungWhitelistActivity, SettingsPrivacyActivity and
 * FeedbackActivity skip that shared start.
 */
package app.injection;

import android.app.Application;

import com.velnovel.android.mdm.client.common.activity.BaseActivity;
import com.velnovel.android.mdm.client.common.activity.BatterySamsungWhitelistActivity;
import com.velnovel.android.mdm.client.common.activity.BatteryWhitelistActivity;
import com.velnovel.android.mdm.client.common.activity.ConsentActivity;
import com.velnovel.android.mdm.client.common.activity.LauncherActivity;
import com.velnovel.android.mdm.client.common.activity.SetPlanActivity;
import com.velnovel.android.mdm.client.common.activity.SettingsPrivacyActivity;
import com.velnovel.android.mdm.client.common.activity.UsageViewBaseActivity;
import com.velnovel.android.mdm.client.common.activity.hibernation.HibernationActivity;
import com.velnovel.android.mdm.client.common.activity.OnboardingActivity;
import com.velnovel.android.mdm.client.common.activity.summary.SummaryActivity;
import com.lorsatia.appsupport.feedback.FeedbackActivity;

import app.consent2.ConsentStoreHolder;
import app.consent3.ConsentManager;
import app.hibernation.HibernationLauncherFactory;
import app.hibernation2.AppHibernationChecker;
import app.hibernation2.SystemTimeProvider;
import app.analytics.InitializationManagerImpl;
import app.analytics.SyncStatusManager;
import app.support.AppUtils;
import app.hibernationflow.HibernationStatusRepository;
import notifications.permission.PostNotificationsPermissionChecker;
import dagger.internal.Preconditions;

import dagger.hilt.android.internal.Contexts;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * ComponentPair.build() creates one instance per activity, over the singleton and retained
 * components passed to it.
 */
public final class ActivityInjector extends ActivityComponentBase {
    /**
     * The app-wide component. Every dependency set below is read from its providers or factory
     * methods.
     */
    public final AppComponent singletonComponent;
    /**
     * Kept only to pass on to the fragment bundles and view model factories this injector creates.
     */
    public final RetainedComponent retainedComponent;
    /**
     * Exposed so that fragmentComponentBuilder() hands this same injector instance to each new bundle.
     */
    public final ActivityInjector selfReference = this;

    public ActivityInjector(AppComponent singletonComponent, RetainedComponent retainedComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // The keys name the view model classes this activity component can create. The list
        // becomes a set on the return line.
        ArrayList<String> keys = new ArrayList<>(3);
        keys.add("com.lorsatia.appsupport.feedback.FeedbackViewModel");
        keys.add("com.velnovel.android.mdm.client.common.activity.onboarding.OnboardingViewModel");
        keys.add("com.velnovel.android.mdm.client.common.activity.summary.SummaryViewModel");
        // The ternary picks the smallest set form: an empty set, a singleton for one key, or an
        // unmodifiable HashSet copy. With the three keys added above it always takes the third
        // branch. The Application comes from the app module's context, and a new ViewModelFactory
        // carries both components for building view models.
        return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(Contexts.getApplication(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponent.appModule)), keys.isEmpty() ? Collections.<String>emptySet() : keys.size() == 1 ? Collections.singleton(keys.get(0)) : Collections.unmodifiableSet(new HashSet<String>(keys)), new ViewModelFactory(singletonComponent, retainedComponent));
    }

    /**
     * useCase is set before initServices() and analyticsTracker after it, so if initServices()
     * throws, for example on a null Application, analyticsTracker stays unset.
     */
    @Override
    public void injectBaseActivity(BaseActivity injectable) {
        AppComponent singletonComponentImpl = singletonComponent;
        injectable.useCase = AppComponent.provideHibernationStatusRepository(singletonComponentImpl);
        initServices();
        injectable.analyticsTracker = singletonComponentImpl.analyticsManager.get();
    }

    /**
     * Unlike most activity inject methods, this one sets no useCase and does not call
     * initServices(). Each field gets its own new object or provider result.
     */
    @Override
    public void inject(HibernationActivity injectable) {
        // createHibernationChecker() is called twice here, once for the status repository and
        // once for the launcher factory.
        injectable.shouldShowHibernationDisableFlow = singletonComponent.createHibernationDisableFlow();
        injectable.isSystemHibernationEnabled = new HibernationStatusRepository(singletonComponent.createHibernationChecker());
        // Each call creates a new factory with a new SystemTimeProvider. The hibernation store
        // comes from its provider.
        injectable.factory = new HibernationLauncherFactory(singletonComponent.createHibernationChecker(), singletonComponent.hibernationStore.get(), new SystemTimeProvider());
        injectable.firebaseAnalyticsManager = singletonComponent.analyticsManager.get();
    }

    /**
     * Sets only the analytics field, with no initServices() call.
     */
    @Override
    public void injectBatterySamsungWhitelistActivity(BatterySamsungWhitelistActivity injectable) {
        injectable.analytics = singletonComponent.analyticsManager.get();
    }

    @Override
    public void injectLauncherActivity(LauncherActivity injectable) {
        AppComponent singletonComponentImpl = singletonComponent;
        injectable.useCase = AppComponent.provideHibernationStatusRepository(singletonComponentImpl);
        initServices();
        injectable.analyticsTracker = singletonComponentImpl.analyticsManager.get();
        // readinessState comes from the initialization manager provider. It is not the
        // InitializationManagerImpl that initServices() constructs, which is a new object on each
        // call.
        injectable.readinessState = singletonComponentImpl.initializationManager.get();
        injectable.consentStore = singletonComponentImpl.consentStore.get();
        SyncStatusManager syncStatusManager = SyncStatusManager.INSTANCE;
        // Reads the same analyticsManager provider as analyticsTracker, through the field rather
        // than the local alias. Both name the same AppComponent.
        injectable.analytics = singletonComponent.analyticsManager.get();
    }

    /**
     * The cast assignment targets the analyticsTracker field declared in BaseActivity. Because
     * UsageViewBaseActivity declares its own field of that name, each level must be assigned
     * separately.
     */
    @Override
    public void injectUsageViewBaseActivity(UsageViewBaseActivity injectable) {
        AppComponent singletonComponentImpl = singletonComponent;
        injectable.useCase = AppComponent.provideHibernationStatusRepository(singletonComponentImpl);
        initServices();
        ((BaseActivity) injectable).analyticsTracker = singletonComponentImpl.analyticsManager.get();
        // BaseActivity's and UsageViewBaseActivity's analyticsTracker both come from analyticsManager.get(). Whether they
        // share one instance depends on that provider.
        injectable.analyticsTracker = singletonComponentImpl.analyticsManager.get();
    }

    /**
     * The casts reach the analyticsTracker fields declared in BaseActivity and in
     * UsageViewBaseActivity. analyticsTracker3 is this activity's own field, set from the same
     * provider last.
     */
    @Override
    public void injectConsentActivity(ConsentActivity injectable) {
        AppComponent singletonComponentImpl = singletonComponent;
        injectable.useCase = AppComponent.provideHibernationStatusRepository(singletonComponentImpl);
        initServices();
        ((BaseActivity) injectable).analyticsTracker = singletonComponentImpl.analyticsManager.get();
        ((UsageViewBaseActivity) injectable).analyticsTracker = singletonComponentImpl.analyticsManager.get();
        // consentViewModel is taken from initializationManager, the same provider LauncherActivity uses for
        // readinessState.
        injectable.consentViewModel = singletonComponentImpl.initializationManager.get();
        // Read after initServices(), which also calls consentStore.get(). Whether both calls
        // return one instance depends on that provider.
        injectable.consentStore = singletonComponentImpl.consentStore.get();
        injectable.analyticsTracker3 = singletonComponentImpl.analyticsManager.get();
    }

    @Override
    public void injectBatteryWhitelistActivity(BatteryWhitelistActivity injectable) {
        AppComponent singletonComponentImpl = singletonComponent;
        injectable.useCase = AppComponent.provideHibernationStatusRepository(singletonComponentImpl);
        initServices();
        injectable.analyticsTracker = singletonComponentImpl.analyticsManager.get();
        // Uses the same createHibernationDisableFlow() call that HibernationActivity uses for
        // shouldShowHibernationDisableFlow.
        injectable.hibernationFlow = singletonComponentImpl.createHibernationDisableFlow();
        injectable.consentStore = singletonComponentImpl.consentStore.get();
    }

    @Override
    public void injectSummaryActivity(SummaryActivity injectable) {
        AppComponent singletonComponentImpl = singletonComponent;
        injectable.useCase = AppComponent.provideHibernationStatusRepository(singletonComponentImpl);
        initServices();
        ((BaseActivity) injectable).analyticsTracker = singletonComponentImpl.analyticsManager.get();
        ((UsageViewBaseActivity) injectable).analyticsTracker = singletonComponentImpl.analyticsManager.get();
        // Built the same way as the factory in inject(HibernationActivity): a new checker, the
        // stored hibernation store and a new SystemTimeProvider.
        injectable.hibernationLauncherFactory =
                new HibernationLauncherFactory(singletonComponent.createHibernationChecker(), singletonComponent.hibernationStore.get(), new SystemTimeProvider());
        // Here the consent store is wrapped in a new ConsentStoreHolder, not assigned directly as
        // in the other inject methods.
        injectable.consentSettings = new ConsentStoreHolder(singletonComponent.consentStore.get());
        injectable.summaryAnalytics = singletonComponent.analyticsManager.get();
    }

    /**
     * Each call returns a new bundle. All bundles from one injector share its singleton component,
     * its retained component and the injector itself through selfReference.
     */
    @Override
    public ActivityComponentBundle fragmentComponentBuilder() {
        return new ActivityComponentBundle(singletonComponent, retainedComponent, selfReference);
    }

    /**
     * Follows the shared order: useCase, initServices(), then the tracker and the consent store.
     */
    @Override
    public void injectOnboardingActivity(OnboardingActivity injectable) {
        AppComponent singletonComponentImpl = singletonComponent;
        injectable.useCase = AppComponent.provideHibernationStatusRepository(singletonComponentImpl);
        initServices();
        injectable.analyticsTracker = singletonComponentImpl.analyticsManager.get();
        injectable.consentStore = singletonComponentImpl.consentStore.get();
    }

    /**
     * Sets only the analytics manager, with no useCase and no initServices() call.
     */
    @Override
    public void injectSettingsPrivacyActivity(SettingsPrivacyActivity injectable) {
        injectable.firebaseAnalyticsManager = singletonComponent.analyticsManager.get();
    }

    /**
     * This activity gets no fields injected.
     */
    @Override
    public void injectFeedbackActivity(FeedbackActivity injectable) {
    }

    @Override
    public void injectSetPlanActivity(SetPlanActivity injectable) {
        AppComponent singletonComponentImpl = singletonComponent;
        injectable.useCase = AppComponent.provideHibernationStatusRepository(singletonComponentImpl);
        initServices();
        ((BaseActivity) injectable).analyticsTracker = singletonComponentImpl.analyticsManager.get();
        ((UsageViewBaseActivity) injectable).analyticsTracker = singletonComponentImpl.analyticsManager.get();
        initServices();
        // analytics is this activity's own field, set after the BaseActivity and
        // UsageViewBaseActivity trackers.
        injectable.analytics = singletonComponentImpl.analyticsManager.get();
    }

    /**
     * Each call builds, from the app-wide component, the Application resolved from the module
     * context, the consent manager, a new hibernation status repository over a new checker, the
     * notification permission checker and the analytics manager, and passes them to a new
     * InitializationManagerImpl.
     */
    public void initServices() {
        AppComponent singletonComponentImpl = singletonComponent;
        // Preconditions and InitializationManagerImpl both receive the Application resolved from
        // the module's context.
        Application app = AppUtils.findApplication(ApplicationContextModule_ProvideContextFactory.provideContext(singletonComponentImpl.appModule));
        // Throws NullPointerException when findApplication returns null. No provider in this
        // method has been touched by then, and the caller's later field assignments do not run.
        Preconditions.checkNotNullFromProvides(app);
        ConsentManager consentManager = singletonComponentImpl.consentStore.get();
        AppHibernationChecker checker = singletonComponentImpl.createHibernationChecker();
        // Each call builds a new checker and wraps it in a new repository.
        HibernationStatusRepository repository = new HibernationStatusRepository(checker);
        PostNotificationsPermissionChecker permissionChecker = AppComponent.providePermissionChecker(singletonComponentImpl);
        SyncStatusManager syncStatusManager = SyncStatusManager.INSTANCE;
        // The analytics manager passed here comes from the same provider that the inject methods
        // use for their tracker fields.
        InitializationManagerImpl impl = new InitializationManagerImpl(app, consentManager, repository, permissionChecker, singletonComponentImpl.analyticsManager.get());
    }
}
