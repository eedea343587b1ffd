package app.dataplan.ui;

import android.view.View;

/**
 * Forwards every click to delegate.a(); the clicked view is ignored.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final androidx.appcompat.widget.o0_2 delegate;

    public ActionClickListener(androidx.appcompat.widget.o0_2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        this.delegate.a();
    }
}
