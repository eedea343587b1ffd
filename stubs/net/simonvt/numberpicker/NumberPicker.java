// Stand-in for net.simonvt.numberpicker.NumberPicker (the NumberPicker backport library, not served): the platform NumberPicker it copies.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null
                : (android.widget.NumberPicker.OnValueChangeListener) (picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }
}
