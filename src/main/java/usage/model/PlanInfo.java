package usage.model;

import app.injection.ActivityType;

/**
 * 	Object to encapsulate plan information
 */
public final class PlanInfo {
    /**
     * 	This a constructor for the PlanInfo model.
     * 	@param uid id of the plan/connection
     */
    public PlanInfo(int uid){
        // The plan type defaults to Unknown.
        this(uid, ActivityType.Unknown);
    }

    /**
     * 	This a constructor for the PlanInfo model.
     * 	@param uid id of the plan/connection
     * 	@param planType type of plan
     */
    public PlanInfo(int uid, ActivityType planType){
        // With only a uid, name and groupName stay null and the plan counts as primary.
        this(uid, null, null, planType, true);
    }

    /**
     * 	This a constructor for the PlanInfo model.
     * 	@param name name of the plan/connection
     * 	@param groupName group name of the plan/connection
     * 	@param planType type of plan
     */
    public PlanInfo(String name, String groupName, ActivityType planType){
        // Name-based plans get uid 0 and are not primary.
        this(0, name, groupName, planType, false);
    }

    /**
     * 	This a constructor for the PlanInfo model.
     * 	@param name name of the plan/connection
     * 	@param groupName group name of the plan/connection
     * 	@param planType type of plan
     * 	@param isPrimary value of the isPrimary flag
     */
    public PlanInfo(String name, String groupName, ActivityType planType, boolean isPrimary){
        this(0, name, groupName, planType, isPrimary);
    }

    /**
     * 	This a constructor for the PlanInfo model
     * 	@param uid id of the connection
     * 	@param name name of the plan/connection
     * 	@param groupName group name of the plan/connection
     * 	@param planType type of plan
     * 	@param isPrimary value of the isPrimary flag
     */
    public PlanInfo(int uid, String name, String groupName, ActivityType planType, boolean isPrimary){
        // All overloads end here; expanded always starts false, position 0, and position is the
        // only field that can change later.
        this.uid = uid;
        this.name = name;
        this.groupName = groupName;
        this.planType = planType;
        this.expanded = false;
        this.position = 0;
        this.isPrimary = isPrimary;
    }

    public final boolean expanded;

    public final boolean isPrimary;

    public int position;

    public final int uid;

    public final String name;

    public final String groupName;

    /**
     * 	Type of plan
     */
    public ActivityType planType = ActivityType.Unknown;

}
