package app.injection;

/**
 * Holds the app-wide component together with one retained component. Both fields are final.
 */
public final class ComponentPair {
    public final AppComponent singletonComponent;
    public final RetainedComponent retainedComponent;

    public ComponentPair(AppComponent singletonComponent, RetainedComponent retainedComponent) {
        this.singletonComponent = singletonComponent;
        this.retainedComponent = retainedComponent;
    }
}
