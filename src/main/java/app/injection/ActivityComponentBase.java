/*
 * Gathers, in one abstract type, the injection hooks for the app's activities with the
 * activity-level Hilt entry points for default view model factories and fragment component
 * builders. ActivityInjector extends it and supplies every method these interfaces declare.
 */
package app.injection;

import listeners.LauncherComponent;
import listeners.SetPlanComponent;
import listeners.SettingsPrivacyComponent;
import listeners.UsageViewComponent;
import listeners.ConsentComponent;
import listeners.BaseComponent;
import listeners.BatterySamsungWhitelistComponent;
import listeners.BatteryWhitelistComponent;
import app.hibernation.ui.HibernationInjector;
import app.summary.listeners.SummaryComponent;
import feedback.FeedbackComponent;
import onboarding.OnboardingComponent;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Has no members of its own. Adding an activity injector interface here obliges ActivityInjector
 * to implement its method.
 */
public abstract class ActivityComponentBase implements FeedbackComponent,
        BaseComponent, BatterySamsungWhitelistComponent, BatteryWhitelistComponent,
        ConsentComponent, LauncherComponent, SetPlanComponent, SettingsPrivacyComponent,
        UsageViewComponent, HibernationInjector, OnboardingComponent,
        SummaryComponent, DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint, ActivityComponent, GeneratedComponent {

}
