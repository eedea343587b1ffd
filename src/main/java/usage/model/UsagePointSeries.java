/*
 * Holds a list of plans that is created lazily and seeded with the constructor's plan, so a new
 * series starts with exactly one entry.
 */
package usage.model;

import java.util.ArrayList;
import java.util.List;

import plans.Plan;

public final class UsagePointSeries {
    public ArrayList mPoints;

    public ArrayList mExtraPoints;

    public UsagePointSeries(Plan plan){
        UsagePointSeries_Helper(plan);
    }

    private void UsagePointSeries_Helper(Plan plan){
        List<Plan> points = getPoints();
        points.add(plan);
    }

    /**
     * 	@return the mutable list of points, created on first use
     */
    public final List<Plan> getPoints() {
        if (mPoints == null) {
            mPoints = new ArrayList<Plan>();
        }
        return mPoints;
    }

}
