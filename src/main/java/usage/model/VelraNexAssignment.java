package usage.model;

import com.velnovel.android.mdm.service.entities.VelraNexGroup;

import plans.Plan;

/**
 * 	Internal model used to define a shared plan assignment, consisting of a plan along with a timestamp, a group index and a shared plan group.
 */
public final class VelraNexAssignment {
    /**
     * Leaves plan and group null, with timestamp and groupIndex at 0.
     */
    public VelraNexAssignment(){
    }

    public VelraNexAssignment(Plan plan, long timestamp){
        // Uses group index 0 and no shared plan group.
        this(plan, timestamp, 0, null);
    }

    public VelraNexAssignment(Plan plan, long timestamp, int groupIndex, VelraNexGroup velraNexGroup){
        this.plan = plan;
        this.timestamp = timestamp;
        this.groupIndex = groupIndex;
        this.velraNexGroup = velraNexGroup;
    }

    /**
     * 	the plan group for this assignment
     */
    public VelraNexGroup velraNexGroup;

    /**
     * 	the plan to be assigned
     */
    public Plan plan;

    /**
     * 	the time at which the assignment starts
     */
    public long timestamp;

    /**
     * 	index of the group the assignment represents
     */
    public int groupIndex;

}
