/*
 * Declares reading a date range as a Plan and setting a Date.
 */
package app.plan.view;

import java.util.Date;

import plans.Plan;

public interface DateRangeView {
    Plan getDateRange();
    void setDate(Date date);
}
