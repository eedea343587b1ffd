package app.dataplan.ui;

/**
 * HiltBaseFragment casts its generated component to this interface and injects itself as an
 * AboutFragment.
 */
public interface DataPlanComponent {
    void injectAboutFragment(AboutFragment aboutFragment);
}
