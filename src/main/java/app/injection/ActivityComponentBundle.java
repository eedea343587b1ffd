package app.injection;

/**
 * Carries the app-wide component, one retained component and an activity injector, as built by
 * ActivityInjector.l(). All three fields are final.
 */
public final class ActivityComponentBundle {
    public final AppComponent singletonComponent;
    public final RetainedComponent retainedComponent;
    public final ActivityInjector activityInjector;

    public ActivityComponentBundle(AppComponent appComponent, RetainedComponent retainedComponent, ActivityInjector activityInjector) {
        this.singletonComponent = appComponent;
        this.retainedComponent = retainedComponent;
        this.activityInjector = activityInjector;
    }

}
