package app.injection;

/**
 * Retained component bound to one app-wide component. It passes itself when it builds a
 * ComponentPair.
 */
public final class RetainedComponent extends RetainedComponentBase {
    public final AppComponent singletonComponent;
    public ic.a_2<xb.a_2> viewModelProvider;
    public final RetainedComponent selfReference = this;

    public RetainedComponent(AppComponent appComponent) {
        this.singletonComponent = appComponent;
        // a() always reads through this wrapped provider, never through the factory directly.
        this.viewModelProvider = fc.a_2.a(new FactoryProvider<>());
    }

    public static final class FactoryProvider<T> implements ic.a_2<T> {
        @Override
        public T get()   {
            // Unchecked cast: each get() builds a new bc.d whatever T is.
            return (T) new bc.d();
        }
    }

    @Override
    public xb.a_2 a() {
        return viewModelProvider.get();
    }

    @Override
    public ComponentPair b() {
        return new ComponentPair(singletonComponent, selfReference);
    }
}
