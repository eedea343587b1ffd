package app.injection;

/**
 * Holds only the app-wide component. The field is final and set once.
 */
public final class AppHolder {
    public final AppComponent singletonComponent;

    public AppHolder(AppComponent appComponentImpl) {
        this.singletonComponent = appComponentImpl;
    }
}
