package app.plan.view;

import com.velnovel.android.mdm.service.entities.ZeroRatedTimeSlot;

import java.util.List;

/**
 * Lists a plan's zero-rated time slots, and saves or deletes one of them in the store.
 */
public interface ZeroRatedView {
    List<ZeroRatedTimeSlot> getTimeSlots();
    boolean deleteZeroRatedTimeSlot(ZeroRatedTimeSlot slot);
    boolean saveZeroRatedTimeSlot(ZeroRatedTimeSlot slot);
}
