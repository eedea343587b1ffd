package app.plan.view;

import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import java.util.List;

/**
 * Lists zero-rated time slots and supports membership checks and removal of a single slot.
 */
public interface ZeroRatedView {
    List<ZeroRatedTimeSlot> getTimeSlots();
    boolean containsTimeSlot(ZeroRatedTimeSlot slot);
    boolean removeTimeSlot(ZeroRatedTimeSlot slot);
}
