/*
 * Injection hook: HiltInjectedFragment casts its generated component to this to inject a
 * HibernationSettingsFragment.
 */
package app.dataplan.ui;

public interface ComponentInjector {
    void inject(HibernationSettingsFragment hibernationSettingsFragment);
}
