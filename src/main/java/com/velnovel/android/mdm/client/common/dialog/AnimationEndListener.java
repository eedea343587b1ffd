/*
 * Applies a value chosen in a TimeSlotPickerDialog once the set button's scale animation ends, and
 * then closes that dialog. SetClickListener creates this listener and supplies the dialog, the
 * mode flag and the slot. Only the end callback does any work: it writes the result into the
 * callback fragment's time slot and refreshes that fragment's list.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.view.animation.Animation;

import app.dataplan.ui.ZeroRatedTimeFragment;

public final class AnimationEndListener implements Animation.AnimationListener
{
    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // When there is no callback, the picked value is dropped, but the dialog is still
        // dismissed below.
        if (setClickListener.owner.callback != null)
        {
            if(setClickListener.selectDuration) 
            {
                // Picker values count half-hour steps of 1800 seconds. For example, value 20 with
                // a start time of 9000 gives 36000 - 9000 = 27000 seconds.
                int duration = setClickListener.owner.numberPicker.getValue() * 1800 - setClickListener.timeSlot.getStartTime(); 
                // The callback must be a ZeroRatedTimeFragment, or this cast throws.
                ZeroRatedTimeFragment fragment = (ZeroRatedTimeFragment) setClickListener.owner.callback;
                // selectDuration is already true in this branch, so the duration setter is the one
                // that runs.
                if (setClickListener.selectDuration)
                {
                    fragment.timeSlot.setDuration(duration);
                }
                else
                {
                    fragment.timeSlot.setStartTime(duration);
                }
                // Drops the fragment's reference to the edited slot before the list redraws.
                fragment.timeSlot = null;
                fragment.adapter.notifyDataSetChanged();
            }
            else 
            {
                // Start mode uses the step directly, so value 10 gives 18000 seconds.
                int startTime = setClickListener.owner.numberPicker.getValue() * 1800;
                ZeroRatedTimeFragment fragment = (ZeroRatedTimeFragment) setClickListener.owner.callback;
                if (setClickListener.selectDuration)
                {
                    fragment.timeSlot.setDuration(startTime);
                }
                else
                {
                    fragment.timeSlot.setStartTime(startTime);
                }
                fragment.timeSlot = null;
                fragment.adapter.notifyDataSetChanged();
            }
        }
        setClickListener.owner.dialog.dismiss();
    }
    
    public final SetClickListener setClickListener;

    public AnimationEndListener(SetClickListener paramSetClickListener) {
        this.setClickListener = paramSetClickListener;
    }
}
