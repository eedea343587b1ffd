package usage.model;

import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

/**
 * 	A zero-rated time slot together with an enabled flag
 */
public final class ZeroRatedSchedule {
    /**
     * 	Create a new, disabled ZeroRatedSchedule.
     */
    public ZeroRatedSchedule(){
        // timeSlot stays null until assigned.
        this.enabled = false;
    }

    /**
     * 	Create a new, disabled ZeroRatedSchedule with a specified time slot.
     */
    public ZeroRatedSchedule(ZeroRatedTimeSlot timeSlot){
        this.enabled = false;
        this.timeSlot = timeSlot;
    }

    /**
     * 	Create a new, enabled ZeroRatedSchedule with a specified time slot.
     */
    public ZeroRatedSchedule(ZeroRatedTimeSlot timeSlot, int flag){
        // Any flag value yields an enabled schedule, because the argument is never read.
        this.timeSlot = timeSlot;
        this.enabled = true;
    }

    /**
     * Public and mutable; callers can change it after construction.
     */
    public ZeroRatedTimeSlot timeSlot;

    public boolean enabled;

}
