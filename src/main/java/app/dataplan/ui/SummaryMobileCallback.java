package app.dataplan.ui;

/**
 * Interface to get SummaryMobileFragment
 */
public interface SummaryMobileCallback {

    /**
     * Receives a SummaryMobileFragment
     *
     * @param summaryMobileFragment SummaryMobileFragment
     */
    void onSummaryMobileReady(final SummaryMobileFragment summaryMobileFragment);

}
