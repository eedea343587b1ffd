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
    void injectSummaryMobileFragment(final SummaryMobileFragment summaryMobileFragment);

}
