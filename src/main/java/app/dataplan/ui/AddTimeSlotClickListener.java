/*
 * Adds a zero-rated time slot with fixed default start, duration and day values at the top of the
 * fragment's slot list when clicked, then fades out the fragment's add and delete controls.
 */
package app.dataplan.ui;

import android.view.View;

import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import usage.model.ZeroRatedSchedule;

public final class AddTimeSlotClickListener implements View.OnClickListener
{
    public final ZeroRatedTimeFragment fragment;

    public AddTimeSlotClickListener(ZeroRatedTimeFragment zeroRatedTimeFragment)
    {
        fragment = zeroRatedTimeFragment;
    }

    @Override
    public final void onClick(View v)
    {
        int startTime = 79200;
        int duration = 28800;

        int days = 2;

        // Switches from the empty-state container to the list first, so the inserted slot has a
        // visible list to appear in.
        fragment.setSlotsVisible(true);

        ZeroRatedTimeSlot timeSlot = new ZeroRatedTimeSlot();
        timeSlot.setStartTime(startTime);
        timeSlot.setDuration(duration);
        timeSlot.setDays(days);

        fragment.timeSlots.add(ZeroRatedTimeFragment.DEFAULT_INDEX, new ZeroRatedSchedule(timeSlot, 0));
        fragment.adapter.notifyItemInserted(ZeroRatedTimeFragment.DEFAULT_INDEX);

        fragment.controlsContainer.startAnimation(fragment.fadeOutAnimation);
    }
}
