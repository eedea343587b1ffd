/*
 * Shows a swipeable pager of recommended plan details above a summary of the user's own plan
 * limits and price. onCreate reads the clicked plan, the ordered plan orders, the filter, the
 * currency and the user's plan from the intent extras, then builds an adapter over the shared
 * plans list and adds a page listener. Once the engine connects, it fetches the plans from the
 * first order up to the one after the clicked plan, and the result fills the pager. When the last
 * loaded page is selected, the listener fetches the next single plan, and it starts no new fetch
 * while fetchPending is set.
 */
package com.velnovel.android.mdm.client.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.adapter.PlanDetailsPagerAdapter;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.utils.DisplayUtils;
import com.velnovel.android.mdm.client.common.utils.ViewHelper;
import com.velnovel.android.mdm.common.util.CurrencySymbols;
import com.velnovel.android.mdm.common.util.DataVolume;
import com.velnovel.android.mdm.common.sdk.entities.AvailablePlan;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;
import com.velnovel.android.mdm.common.sdk.entities.RecommendedPlanFilter;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import app.hibernation.Logger;

public class AvailablePlanDetailsActivity extends DrawerActivity  {
    /**
     * True until the first non-empty fetch result arrives; it tells the initial batch apart from
     * later one-plan appends.
     */
    private boolean initialLoad;

    /**
     * The pager position indexes this list, and onPageSelected compares a position with its size
     * to find the last loaded page.
     */
    private List<AvailablePlan> plans;
    /**
     * Holds the last selected page, so that a move of exactly one page can be counted as a swipe.
     */
    private int currentPosition;
    /**
     * Index in planOrders of the clicked plan, or 0 when it is not found.
     */
    private int initialPosition;
    private int pixelSpacing;

    private PlanDetailsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    private AvailablePlan myPlan;
    private Currency currency;
    private String currencySymbol;
    private NumberFormat numberFormat;
    private char decimalSeparator;
    private View averagesView;

    /**
     * Persisted as a preference; once true, the swipe hint toast is no longer shown.
     */
    private boolean userSwiped;
    /**
     * Set when the listener requests the next plan and cleared when any fetch result arrives.
     */
    private boolean fetchPending;

    /**
     * Compared against planOrders entries, so it holds an order value rather than a pager index.
     */
    private int clickedPlanPosition;
    /**
     * planOrders[i] is the order of the plan meant for page i, and its length bounds how far the
     * pager can grow.
     */
    private int[] planOrders;
    private RecommendedPlanFilter planFilter;
    
    public AppDialog dialog;

    public AvailablePlanDetailsActivity() {
        plans = new ArrayList<AvailablePlan>();
    }

    /**
     * All setup needs the intent extras; without them the activity finishes and no views are
     * bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialLoad = true;

        setContentView(R.layout.activity_available_plan_details);
        setUpNavigation(false);
        setActionBarTitle(getString(R.string.PlanRecommender_Detail_Title));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            clickedPlanPosition = extras.getInt("extra.clicked.plan.position");
            planOrders = extras.getIntArray("extra.plan.orders");
            planFilter = extras.getParcelable("extra.plan.filter");

            currency = (Currency) extras.getSerializable("extra.currency");
            numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setCurrency(currency);
            currencySymbol = CurrencySymbols.getSymbol(currency);

            myPlan = extras.getParcelable("extra.my.plan");

            pixelSpacing = DisplayUtils.dpToPx(getResources(), 10);
            decimalSeparator = (new DecimalFormatSymbols()).getDecimalSeparator();
            
            // Fixing both fraction limits at 2 makes a price such as 5 show as 5.00, with the
            // locale's separator.
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);
           
            currentPosition = -1;//first view to be displayed will invoke a call to onPageSelected, so we set this to -1

            viewPager = (ViewPager) findViewById(R.id.plans_details_view_pager);
            // The adapter gets the same plans list that later setPlans calls pass back after plans
            // are appended.
            pagerAdapter = new PlanDetailsPagerAdapter(
                    getSupportFragmentManager(),
                    this.plans,
                    currencySymbol,
                    pixelSpacing,
                    numberFormat,
                    decimalSeparator,
                    myPlan.getOrder(),
                    myPlan.getCost());
            progressBar = (ProgressBar) findViewById(R.id.progress);

            viewPager.setAdapter(pagerAdapter);
            viewPager.setPageMargin(DisplayUtils.dpToPx(getResources(), 4));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                
                @Override
                public void onPageScrollStateChanged(int position) {}
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                
                @Override
                public void onPageSelected(int position) {
                    // Only a move to an adjacent page counts as a swipe, e.g. from 3 to 4; the
                    // preference is written at most once per activity while userSwiped is false.
                    if (currentPosition - 1 == position ||
                        currentPosition + 1 == position) {
                        if (!userSwiped) {
                            userSwiped = true;
                            syncUpdatePreference("user_swiped_through_detail_plan", "true");
                        }
                    }
                    
                    int nextOrder = -1;
                    
                    // With 5 plan orders and 3 plans loaded, selecting page 2 sets nextOrder to
                    // planOrders[3]; pages before the last loaded one trigger nothing.
                    if (position == plans.size() - 1 && position + 1 < planOrders.length) {
                        nextOrder = planOrders[position + 1];
                    }

                    // Order values of 0 or less are never fetched, and fetchPending blocks a
                    // second request until a result arrives.
                    if (nextOrder > 0 && !fetchPending) {
                        fetchPending = true;
                        asyncFetchRecommendedPlansInRange(nextOrder, nextOrder, false, true, planFilter); 
                    }
                    
                    currentPosition = position;
                }
            });

            //fill in the limits and price of the user's own plan
            averagesView = findViewById(R.id.my_averages);
            TextView dataLimit = (TextView) averagesView.findViewById(R.id.data_limit);
            TextView dataLimitSubscript = (TextView) averagesView.findViewById(R.id.data_limit_subscript);
            TextView textLimit = (TextView) averagesView.findViewById(R.id.text_limit);
            TextView voiceLimit = (TextView) averagesView.findViewById(R.id.voice_limit);
            TextView dataTitle = (TextView) averagesView.findViewById(R.id.text_texts);           
            dataTitle.setText(getResources().getQuantityString(R.plurals.Summary_Usage_Text_Quantity, 100));
            TextView voiceTitle = (TextView) averagesView.findViewById(R.id.text_minutes);
            voiceTitle.setText(getResources().getQuantityString(R.plurals.Summary_Usage_Voice_Quantity, 100));
            
            // A limit of -1 stands for unlimited here: it shows the infinity symbol and leaves the
            // unit out of the subscript.
            DataVolume dataLimitVolume = DataVolume.fromBytes(myPlan.getDataLimit(false));
            String dataLimitSubscriptText = (  myPlan.getDataLimit(false) == -1 ? 
                    getString(R.string.Summary_Usage_Data_Title) :
                        dataLimitVolume.unit + " " + getString(R.string.Summary_Usage_Data_Title) );           
            
            dataLimit.setText(myPlan.getDataLimit(false) == -1 ? DecimalFormatSymbols.getInstance().getInfinity() : DataVolume.format(this, myPlan.getDataLimit(false), dataLimitVolume, false));
            dataLimitSubscript.setText(dataLimitSubscriptText);
            voiceLimit.setText(myPlan.getVoiceLimit(false) == -1 ? DecimalFormatSymbols.getInstance().getInfinity() : String.valueOf(myPlan.getVoiceLimit(false)));
            textLimit.setText(myPlan.getTextLimit(false) == -1 ? DecimalFormatSymbols.getInstance().getInfinity() : String.valueOf(myPlan.getTextLimit(false)));
            
            TextView perCyclePrice = (TextView) averagesView.findViewById(R.id.per_cycle_price);
            // A price of zero or below shows a dash instead of a formatted amount.
            if (myPlan.getPlanPrice() <= 0.0F) {
                perCyclePrice.setText("-");
            } else {
                perCyclePrice.setText(ViewHelper.formatPrice(myPlan.getPlanPrice(), currencySymbol, pixelSpacing, numberFormat, decimalSeparator));
            }
        } else {
            Logger.log("AvailPlanDetActivity", "No available plans in intent");
            finish();
        }
    }
    
    @Override
    public void onBackPressed(){
        // Replaces the default exit animation so the screen slides out toward the bottom.
        super.onBackPressed();
        overridePendingTransition(R.anim.none, R.anim.slide_out_bottom);
    }

    @Override
    protected final void loadPreferences() {
        super.loadPreferences();

        // The preference is read only while connected; otherwise userSwiped keeps its current
        // value.
        if (isEngineConnected()) {
            userSwiped = Boolean.valueOf(
                    syncFetchPreference("user_swiped_through_detail_plan", 
                            "false"));
        }
    }

    @Override
    protected final void onConnectToEngineComplete() {
        super.onConnectToEngineComplete();

        String.format("onConnectToEngineComplete(%s, %d)", initialLoad, clickedPlanPosition);
        // Runs only until the first batch has loaded, so later reconnects after that do not
        // refetch or send another check-in.
        if (initialLoad) {
            /*
             * Start at 0 unless the clicked plan is found in the plan orders.
             */
            int position = 0;            
            
            // Linear search for the clicked order; with no match the pager starts at page 0.
            for (int i = 0; i < planOrders.length; i++) {
                if (planOrders[i] == clickedPlanPosition) {
                    position = i;
                    break;
                }
            }
            
            /*
             * Fetch the plans from the first one up to the one
             * after the clicked plan, if there is one.
             */
            initialPosition = position;
            // For planOrders {4, 7, 9, 12} with 9 clicked, position is 2 and end is 3, so orders 4
            // through 12 are requested; if 12 is clicked, end stays 3.
            int end = position;
            if (planOrders.length > initialPosition + 1) {
                end++;
            }
            asyncFetchRecommendedPlansInRange(planOrders[0], planOrders[end], false, true, planFilter);
            
            // Records that the details screen was reached, once per initial load.
            syncSendCheckInWithReason(CheckInReasonEnum.PlanDetailsScreenLanded);
        }
    }

    @Override
    public void onFetchedRecommendedPlansInRange(List<AvailablePlan> newPlans) {
        super.onFetchedRecommendedPlansInRange(newPlans);
        // Cleared even on a null or empty result, so the next selection of the last page can try
        // again.
        fetchPending = false;

        String.format("onFetchedRecommendedPlansInRange(%s, %d)", initialLoad, newPlans == null ? 0 : newPlans.size());
        if (newPlans != null && newPlans.size() > 0) {
            if (initialLoad) {
                initialLoad = false;
                // The initial batch goes into the shared list before the adapter is refreshed.
                this.plans.addAll(newPlans);
                pagerAdapter.setPlans(this.plans);
                // Set before the jump, so the selection that setCurrentItem causes matches
                // currentPosition and is not taken as a swipe.
                currentPosition = initialPosition;
                viewPager.setCurrentItem(initialPosition, false);
                //initial plans are loaded so hide progress bar
                progressBar.setVisibility(View.GONE);
                // The hint toast appears only when there is more than one plan to swipe through
                // and the user has not swiped before.
                if (!userSwiped && this.plans.size() > 1) {
                    Toast.makeText(this, getString(R.string.PlanRecommender_Details_Toast), Toast.LENGTH_LONG).show();
                }
            } else {
                // Later fetches ask for a single order, so only a one-plan result is appended and
                // results of other sizes are dropped.
                if (newPlans.size() == 1) {
                    plans.add(newPlans.get(0));
                    pagerAdapter.setPlans(plans);
                }
            }
        }
    }
}
