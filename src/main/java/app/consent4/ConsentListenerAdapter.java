package app.consent4;

import app.config.ConsentCallback;
import app.presenter.ConsentPresenterBase;
import listeners.ConsentPresenter;

public final class ConsentListenerAdapter implements ConsentCallback {
    public final ConsentPresenterBase delegate;

    public ConsentListenerAdapter(ConsentPresenter delegate) {
        this.delegate = delegate;
    }
}
