/*
 * Consumes touches on an already checked radio button, so only an unchecked button reacts to
 * touch.
 */
package app.dataplan.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

public final class RadioTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return ((AppCompatRadioButton) v).isChecked();
    }
}
