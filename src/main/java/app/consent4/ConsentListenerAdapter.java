/*
 * Wraps a ConsentPresenter so it can be passed wherever a ConsentCallback is expected; the
 * presenter is kept in a public field.
 */
package app.consent4;

import app.config.ConsentCallback;
import listeners.ConsentPresenter;

public final class ConsentListenerAdapter implements ConsentCallback {
    public final ConsentPresenter listener;

    public ConsentListenerAdapter(ConsentPresenter delegate) {
        this.listener = delegate;
    }
}
