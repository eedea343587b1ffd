package app.injection;

/**
 * Wraps only the app-wide component. The reference is final.
 */
public final class ComponentHolder {
    public final AppComponent singletonComponent;

    public ComponentHolder(AppComponent singletonComponent) {
        this.singletonComponent = singletonComponent;
    }
}
