/*
 * Handles a click on the picker dialog's set button. It plays a scale animation on the dialog's
 * toggle icon and attaches an AnimationEndListener, so the picked value is applied and the dialog
 * closes only after the animation finishes. The mode flag and slot are kept for that listener.
 */
package com.velnovel.android.mdm.client.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

public final class SetClickListener implements View.OnClickListener
{
    @Override
    public final void onClick(View v)
    {
        // Uses the owning fragment's activity as the context for loading the animation.
        Context context = owner.getActivity();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.icomoon_scale);
        // Each click gets a new animation and a new end listener, so repeated clicks can each
        // apply the value.
        animation.setAnimationListener(new AnimationEndListener(this));
        owner.toggleIcon.startAnimation(animation);
    }
    
    public final TimeSlotPickerDialog owner;
    public final boolean selectDuration;
    public final ZeroRatedTimeSlot timeSlot;
    
    public SetClickListener(TimeSlotPickerDialog owner, boolean selectDuration, ZeroRatedTimeSlot timeSlot) {
        this.owner = owner;
        this.selectDuration = selectDuration;
        this.timeSlot = timeSlot;
    }
}
