/*
 * Declares a usage filter, plus adding to and reading a list of IUsageSeries.
 */
package app.plan.view;

import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;

import java.util.List;

public interface UsageView {
    UsageFilterEnum getUsageFilter();
    void addUsageSeries(IUsageSeries series);
    List<IUsageSeries> getUsageSeries();
}
