/*
 * TextWatcher base that makes the before and during callbacks final no-ops, so subclasses supply
 * only afterTextChanged.
 */
package app.ui.planner;

import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public final void beforeTextChanged(CharSequence c, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence c, int start, int before, int count) {
    }
}
