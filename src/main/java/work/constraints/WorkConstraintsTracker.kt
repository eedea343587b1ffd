package work.constraints

import androidx.work.Logger
import app.work.WorkSpec
import app.work.trackers.ManufacturerStore
import work.constraints.controllers.BatteryChargingController
import work.constraints.controllers.BatteryNotLowController
import work.constraints.controllers.ConstraintController
import work.constraints.controllers.NetworkConnectedController
import work.constraints.controllers.NetworkMeteredController
import work.constraints.controllers.NetworkNotRoamingController
import work.constraints.controllers.NetworkUnmeteredController
import work.constraints.controllers.StorageNotLowController

/**
 * A helper class to track changes in global [Constraints] across registered listeners.
 *
 * @param trackers The [ManufacturerStore] used to listen for global constraints.
 * @param callback The [WorkConstraintsCallback] which should be notified if constraints states change.
 */
class WorkConstraintsTracker(
    trackers: ManufacturerStore,
    private val callback: WorkConstraintsCallback?,
) : ConstraintController.ChangeListener {
    /**
     * Fixed at construction. Every method walks all seven controllers in this order.
     */
    private val constraintControllers: Array<out ConstraintController<*>>
    /**
     * Guards controller state and serializes callbacks, so listener events never interleave with
     * replaceWorkSpecs or reset.
     */
    private val lock = Any()

    init {
        // The four network controllers share one network tracker.
        val networkState = trackers.getNetworkStateTracker()
        constraintControllers = arrayOf(
            BatteryChargingController(trackers.getBatteryChargingTracker()),
            BatteryNotLowController(trackers.getBatteryNotLowTracker()),
            StorageNotLowController(trackers.getStorageNotLowTracker()),
            NetworkConnectedController(networkState),
            NetworkUnmeteredController(networkState),
            NetworkNotRoamingController(networkState),
            NetworkMeteredController(networkState),
        )
    }

    override fun onConstraintNotMet(workSpecs: ArrayList<WorkSpec>) {
        synchronized(lock) {
            val constrained: MutableList<WorkSpec> = ArrayList()
            for (spec in workSpecs) {
                // Keeps only the specs that some controller currently constrains, and reports just
                // that subset.
                if (!isWorkSpecConstrained(spec.id)) {
                    constrained.add(spec)
                }
            }
            for (spec in constrained) {
                Logger.get().debug(TAG, "Constraints not met for $spec")
            }
            callback?.onAllConstraintsNotMet(constrained)
        }
    }

    override fun onConstraintMet(workSpecs: ArrayList<WorkSpec>) {
        // Forwards only the specs that no controller currently constrains.
        synchronized(lock) {
            callback?.onAllConstraintsMet(ArrayList(workSpecs.filter { isWorkSpecConstrained(it.id) }))
        }
    }

    /**
     * Returns true if the [WorkSpec] with `workSpecId` has all it's constraints met.
     *
     * @param workSpecId The [WorkSpec] id to check constraints for
     * @return true if the [WorkSpec] with `workSpecId` has all it's constraints met.
     */
    fun isWorkSpecConstrained(workSpecId: String): Boolean {
        synchronized(lock) {
            val controllers = constraintControllers
            val controller: ConstraintController<*>? = controllers.firstOrNull { c ->
                val value = c.getCurrentValue()
                // A controller whose current value is null never blocks a spec.
                value != null && c.isConstrained(value) && c.workSpecIds.contains(workSpecId)
            }
            if (controller != null) {
                Logger.get().debug(TAG, "Work ${workSpecId} constrained by ${controller::class.simpleName}")
            }
            // True when no controller blocks the id, including an id that no controller tracks.
            return controller == null
        }
    }

    /**
     * Replaces the tracked list of [WorkSpec]s with `workSpecs`
     *
     * @param workSpecs The new list of [WorkSpec]s to track
     */
    fun replaceWorkSpecs(workSpecs: Collection<WorkSpec>) {
        synchronized(lock) {
            for (controller in constraintControllers) {
                // Detaching first means no change event reaches this tracker while the spec sets
                // are swapped.
                if (controller.getListener() != null) { // detach the listener first.
                    controller.setListener(null)
                    controller.onListenerChanged(null, controller.getCurrentValue())
                }
            }
            // Replace the workSpecs.
            for (controller in constraintControllers) {
                controller.replaceWorkSpecs(workSpecs)
            }
            // Attach the new listener.
            for (controller in constraintControllers) {
                // Attached only after every controller holds the new specs, and each is fed its
                // current value at once.
                if (controller.getListener() != this) {
                    controller.setListener(this)
                    controller.onListenerChanged(this, controller.getCurrentValue())
                }
            }
        }
    }

    /**
     * Clears the tracked work of all controllers and stops their trackers from notifying them.
     */
    fun reset() {
        synchronized(lock) {
            for (controller in constraintControllers) {
                val ids = controller.getConstrainedWorkSpecIds()
                // Controllers that are already empty are skipped, so their tracker listener is not
                // removed here.
                if (ids.isNotEmpty()) {
                    ids.clear()
                    controller.getTracker().removeListener(controller)
                }
            }
        }
    }

}
