/*
 * Debounces hour picker changes. Each change hides the updated notice and refreshes the label at
 * once, but applying the hour to the date waits 1200 ms.
 */
package app.dataplan.ui;

import android.os.Handler;
import android.view.View;

import net.simonvt.numberpicker.NumberPicker;

public final class NumberPickerListener implements NumberPicker.OnValueChangeListener
{
    public final SetHourFragment fragment;

    public NumberPickerListener(SetHourFragment setHourFragment)
    {
        fragment = setHourFragment;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int value)
    {
        fragment.updatedContainer.setVisibility(View.GONE);
        fragment.updateEndsAtText();

        // Only one runnable is queued at a time, and it reads the picker when it runs, so quick
        // spins collapse into one update with the final value.
        if (!fragment.updatePending)
        {
            fragment.updatePending = true;

            if (fragment.handler == null)
            {
                fragment.handler = new Handler();
            }
            fragment.handler.postDelayed(new SetStartTimeRunnable(this), 1200);
        }
    }
}
