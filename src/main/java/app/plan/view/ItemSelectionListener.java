/*
 * Declares a callback that receives the UsageRule that was selected.
 */
package app.plan.view;

import plans.UsageRule;

public interface ItemSelectionListener {
    void onItemSelected(UsageRule item);
}
