package app.plan.view;

/**
 * Marks the receiver of a time-slot picker's result; the picker casts it back to its fragment.
 */
public interface TimeSlotEditCallback {
}
