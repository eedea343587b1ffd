/*
 * Applies the picked hour to the host's start date once the debounce delay has passed, then clears
 * the pending flag so the next picker change can schedule another update.
 */
package app.dataplan.ui;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import app.plan.view.DateRangeView;

public final class SetStartTimeRunnable implements Runnable
{
    public final NumberPickerListener owner;

    public SetStartTimeRunnable(NumberPickerListener numberPickerListener)
    {
        owner = numberPickerListener;
    }

    @Override
    public final void run()
    {
        SetHourFragment fragment = owner.fragment;
        DateRangeView callback = fragment.callback;
        Date startTime = callback.getDateRange().getStartDate();
        int hour = fragment.hourPicker.getValue();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        // Keeps the date and sets the time to the picked hour exactly: picker value 7 on a 14:30
        // start gives 07:00:00.000 that day. The modulo 24 and the floor at 0 keep the hour within
        // 0..23.
        calendar.set(Calendar.HOUR_OF_DAY, Math.max(0,
                hour % (int) TimeUnit.DAYS.toHours(1)));
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        callback.setDate(calendar.getTime());

        owner.fragment.updatePending = false;
    }
}
