package app.injection;

/**
 * Keeps both components for view model creation. It declares no methods of its own.
 */
public final class ViewModelFactory implements ac.a_2 {
    public final AppComponent singletonComponent;
    public final RetainedComponent retainedComponent;

    public ViewModelFactory(AppComponent appComponentImpl, RetainedComponent retainedComponentImpl) {
        this.singletonComponent = appComponentImpl;
        this.retainedComponent = retainedComponentImpl;
    }

}
