package app.dataplan.ui;

import android.view.View;

/**
 * Forwards every click to delegate.show(); the clicked view is ignored.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final androidx.appcompat.widget.PopupMenu delegate;

    public ActionClickListener(androidx.appcompat.widget.PopupMenu delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        this.delegate.show();
    }
}
