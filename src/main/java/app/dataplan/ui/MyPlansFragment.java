/*
 * Shows the user's configured mobile and roaming plans in a RecyclerView, plus a floating action
 * button whose popup menu offers to set up whichever plans are not configured yet. The static
 * host, always cast to PlanActivity, supplies the plans, usage, roaming-consent check, edit mode
 * and dialog queue. onCreateView creates the fab, lists and adapters, and onViewCreated builds the
 * popup, so both must run before refreshPlans can rebuild menuItems and planItems in place and
 * notify their adapters. When roaming consent is needed, a menu or plan action is parked in
 * pendingAction and pausedPlan while the roaming dialog is queued, and resumePendingAction later
 * replays or drops it.
 */
package app.dataplan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.BaseActivity;
import com.velnovel.android.mdm.client.common.activity.DataAllocationActivity;
import com.velnovel.android.mdm.client.common.activity.DataRolloverActivity;
import com.velnovel.android.mdm.client.common.activity.PlanActivity;
import com.velnovel.android.mdm.client.common.activity.SetHourActivity;
import com.velnovel.android.mdm.client.common.activity.SetPlanActivity;
import com.velnovel.android.mdm.client.common.activity.ZeroRateAppActivity;
import com.velnovel.android.mdm.client.common.activity.ZeroRatedTimeActivity;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;

import app.hibernation.Logger;
import app.plan.view.PlanHost;
import app.plan.view.PlanListener;
import plans.Plan;
import app.ui.planner.FabMenuAdapter;
import app.ui.planner.PlanListAdapter;
import usage.model.LabeledCount;
import usage.model.VelraNexAssignment;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import java.io.Serializable;
import java.util.ArrayList;

public class MyPlansFragment
        extends BaseSettingsFragment
        implements PlanListener {

    /**
     * Static, so every instance shares one host; it is cast to PlanActivity without checks, and
     * onViewCreated dereferences it directly, so it must be set before the view is created.
     */
    public static PlanHost host;

    /**
     * Created in onCreate and used for the fab rotation in both openFabMenu and closeFabMenu.
     */
    public OvershootInterpolator overshootInterpolator;
    /**
     * Shown while the menu is open; tapping it closes the menu.
     */
    public View overlay;

    public FloatingActionButton fab;
    /**
     * Toggled by openFabMenu and closeFabMenu; the fab click handler reads it to decide which one
     * to call.
     */
    public boolean fabMenuOpen = false;

    /**
     * Created in onViewCreated; closeFabMenu does nothing while this is still null.
     */
    public ListPopupWindow popupMenu;
    public View menuAnchor;
    public FabMenuAdapter menuAdapter;
    /**
     * Backing list handed to FabMenuAdapter in onCreateView; refreshPlans clears and refills this
     * same list so the adapter sees the change.
     */
    public ArrayList<LabeledCount> menuItems;

    /**
     * Read from the arguments in onCreate and consumed on the first global layout; while true,
     * openFabMenu sets the fab rotation at once instead of animating it.
     */
    public boolean autoOpenFab = false;

    public RecyclerView planList;
    public PlanListAdapter planAdapter;
    public View rootView;
    /**
     * Final list given to PlanListAdapter; refreshPlans mutates it in place rather than replacing
     * it.
     */
    public final ArrayList<VelraNexAssignment> planItems = new ArrayList<VelraNexAssignment>();
    public View emptyView;

    /**
     * -1 means nothing is parked. Within this class only 0 (shared-plan menu choice) and 3 (data
     * allocation) are assigned; resumePendingAction also handles 1, 2 and 4.
     */
    public int pendingAction = -1;
    /**
     * Set together with pendingAction 3; resumePendingAction reads it for codes 2, 3 and 4.
     */
    public Plan pausedPlan;

    /**
     * Action codes are the LabeledCount counts built in refreshPlans: 1 regular, 2 roaming, 3
     * shared; 0 is ignored. For example, choosing the shared plan while roaming consent is missing
     * parks code 0 and queues the dialog; after consent, resumePendingAction calls back here with
     * 3 and SetPlanActivity starts with setup type 3.
     */
    public static void handleMenuSelection(MyPlansFragment fragment, int action) {
        // if this is a shared plan, make sure user has accepted roaming data
        if ((action == 3) && ((PlanActivity) MyPlansFragment.host).shouldShowRoamingWarning()) {
            // Code 0 makes resumePendingAction replay action 3 after the user accepts roaming
            // data; no activity starts now.
            fragment.pendingAction = 0;
            BaseActivity activity = (PlanActivity) MyPlansFragment.host;
            activity.enqueueDialog(AppDialog.newInstance(DialogType.MyPlansRoamingWarningDialog, null), false);
        }else if(action != 0){
            final Intent intent = new Intent(fragment.getActivity(), SetPlanActivity.class);
            intent.putExtra("intent.setup.type", action);
            // The flag is the inverse of the consent check, so a regular or roaming setup started
            // while consent is still missing arrives with roaming data disallowed.
            intent.putExtra("intent.allow.roaming.data", !((PlanActivity) MyPlansFragment.host).shouldShowRoamingWarning());
            fragment.startActivity(intent);
            fragment.getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
        }
    }

    /**
     * Static counterpart of closeFabMenu; it needs popupMenu, fab and overlay from onViewCreated.
     * It shows the popup, rotates the fab to 135 degrees, marks the menu open, dims the toolbar
     * and puts the host into edit mode.
     */
    public static void openFabMenu(MyPlansFragment fragment) {
        fragment.popupMenu.show();
        if (fragment.autoOpenFab) {
            // The auto-open path runs from the first global layout, so the rotation is applied at
            // once instead of through the 300 ms overshoot animation used on a tap.
            fragment.fab.setRotation(135.0f);
        } else {
            // Animator.
            ViewPropertyAnimatorCompat viewAnimatorCompat = ViewCompat.animate(fragment.fab);
            viewAnimatorCompat.rotation(135.0f);
            viewAnimatorCompat.withLayer();
            viewAnimatorCompat.setDuration(300L);
            viewAnimatorCompat.setInterpolator(fragment.overshootInterpolator);
            viewAnimatorCompat.start();
        }
        fragment.fabMenuOpen = true;

        // Block the toolbar.
        fragment.getActivity().findViewById(R.id.toolbar_container).setAlpha(0.5f);
        // The overlay catches taps outside the menu; its click listener closes the menu.
        fragment.overlay.setVisibility(View.VISIBLE);
        ((PlanActivity) MyPlansFragment.host).setEditMode(true);
    }

    public void refreshPlans(){
        // Returns quietly until host is set and onCreateView has created the fab and menu adapter;
        // popupMenu, used further down on Android N and later, comes from onViewCreated.
        if(host == null || this.fab == null || this.menuAdapter == null){
            return;
        }
        // Both plans are dereferenced without null checks, so the host must already hold a plan
        // for each mode.
        final Plan mobile = ((PlanActivity) host).getPlanForMode(PlanModeTypeEnum.Mobile);
        final Plan roaming = ((PlanActivity) host).getPlanForMode(PlanModeTypeEnum.Roaming);
        // Populate the popup menu.
        this.menuItems.clear();
        // An unconfigured mobile mode offers two entries (1 regular, 3 shared) and an unconfigured
        // roaming mode offers one (2). For example, with mobile configured and roaming not, the
        // menu holds a single entry with code 2.
        if (mobile.getIsConfigured() == false) {
            this.menuItems.add(new LabeledCount(1,
                    R.string.ic_mobile, this.getString(R.string.MyPlans_PopupMenu_Regular_Plan)));
            this.menuItems.add(new LabeledCount(3,
                    R.string.ic_shared, this.getString(R.string.MyPlans_PopupMenu_Shared_Plan)));
        }
        if (roaming.getIsConfigured() == false) {
            this.menuItems.add(new LabeledCount(2,
                    R.string.ic_roaming, this.getString(R.string.MyPlans_PopupMenu_Roaming_Plan)));
        }
        // The adapter reads menuItems directly, so it must be notified after the refill.
        this.menuAdapter.notifyDataSetChanged();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) this.fab.getLayoutParams();
        // The list is empty only when both plans are configured; the fab is then hidden and its
        // CoordinatorLayout behavior removed.
        if (this.menuItems.isEmpty()) {
            // Clear the behavior and hide the button.
            params.setBehavior(null);
            this.fab.requestLayout();
            this.fab.setVisibility(View.GONE);
        } else {
            this.fab.requestLayout();
            this.fab.setVisibility(View.VISIBLE);
        }

        // On Android N and later the vertical offset depends on the item count: one entry uses
        // fab_menu_padding_one_item, and two or three use fab_menu_vertical_padding, both negated
        // as in onViewCreated.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // compensate for height differences
            if (this.menuAdapter.getCount() == 1) {
                popupMenu.setVerticalOffset(-1 * getResources().getDimensionPixelSize(R.dimen.fab_menu_padding_one_item));
            } else {
                popupMenu.setVerticalOffset(-1 * getResources().getDimensionPixelSize(R.dimen.fab_menu_vertical_padding));
            }
        }

        // add plans to list
        final Plan mobilePlan = ((PlanActivity)host).getPlanForMode(PlanModeTypeEnum.Mobile);
        final Plan roamingPlan = ((PlanActivity)host).getPlanForMode(PlanModeTypeEnum.Roaming);
        this.planItems.clear();
        if(mobilePlan.getIsConfigured()){
            // A shared mobile plan also carries the host's shared device count and its group.
            if(mobilePlan.getIsShared()){
                // A shared mobile plan must be a VelraNexPlanConfig, otherwise this cast throws
                // ClassCastException.
                final VelraNexPlanConfig velraNexPlanConfig = (VelraNexPlanConfig)mobilePlan;
                final VelraNexGroup velraNexGroup = velraNexPlanConfig.getVelraNexGroup();
                final VelraNexAssignment mobileAssignment = new VelraNexAssignment(mobilePlan, ((PlanActivity)host).getPlanUsageForMode(PlanModeTypeEnum.Mobile),((PlanActivity)host).sharedDeviceCount,velraNexGroup);
                planItems.add(mobileAssignment);
            }else {
                final VelraNexAssignment mobileAssignment = new VelraNexAssignment(mobilePlan, ((PlanActivity) host).getPlanUsageForMode(PlanModeTypeEnum.Mobile));
                planItems.add(mobileAssignment);
            }
        }
        // A roaming plan always gets the plain two-argument assignment.
        if (roamingPlan.getIsConfigured()) {
            final VelraNexAssignment roamingAssignment = new VelraNexAssignment(roamingPlan, ((PlanActivity) host).getPlanUsageForMode(PlanModeTypeEnum.Roaming));
            planItems.add(roamingAssignment);
        }
        this.planAdapter.notifyDataSetChanged();
        // After a refresh exactly one of emptyView and planList is visible, chosen by whether any
        // plan is configured.
        this.emptyView.setVisibility(this.planItems.isEmpty() ? View.VISIBLE : View.GONE);
        this.planList.setVisibility(this.planItems.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the auto-open flag once and removes it from the arguments bundle, so a later onCreate
     * with the same bundle reads false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.overshootInterpolator = new OvershootInterpolator();
        if (this.getArguments() != null) {
            this.autoOpenFab = this.getArguments().getBoolean("extra.auto.open.fab", false);
            this.getArguments().remove("extra.auto.open.fab");
        }
    }

    /**
     * Inflates the layout and wires the plan list and menu adapter; both emptyView and planList
     * start hidden until refreshPlans picks one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_my_plans,container,false);
        // One-shot listener: on the first global layout it may auto-open the menu, then
        // unregisters itself.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The observer is taken from rootView at call time, because the one returned
                // earlier may no longer be alive when removal happens.
                final ViewTreeObserver observer = MyPlansFragment.this.rootView.getViewTreeObserver();
                if (MyPlansFragment.this.autoOpenFab) {
                    // The count is 0 if refreshPlans has not filled the menu yet or both plans are
                    // configured, in which case the menu stays closed.
                    if (MyPlansFragment.this.menuAdapter.getCount() > 0) {
                        MyPlansFragment.openFabMenu(MyPlansFragment.this);
                    }
                    // Cleared even when the menu did not open, so auto-open is attempted only
                    // once.
                    MyPlansFragment.this.autoOpenFab = false;
                }
                observer.removeOnGlobalLayoutListener(this);
            }
        });

        this.menuAnchor = this.rootView.findViewById(R.id.menu_anchor);
        this.emptyView = this.rootView.findViewById(R.id.empty_view);
        this.fab = (FloatingActionButton) this.rootView.findViewById(R.id.plans_fab);
        // The list is created here and shared with FabMenuAdapter; refreshPlans depends on this
        // instance.
        this.menuItems = new ArrayList<LabeledCount>();
        this.menuAdapter = new FabMenuAdapter(getActivity(), this.menuItems);
        this.planList = (RecyclerView) this.rootView.findViewById(R.id.plan_list);
        // The fragment itself is passed as the PlanListener for plan rows.
        this.planAdapter = new PlanListAdapter(this.getActivity(), this.planItems, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        this.planList.setItemAnimator(new DefaultItemAnimator());
        this.planList.setLayoutManager(layoutManager);
        this.planList.setAdapter(this.planAdapter);
        this.emptyView.setVisibility(View.GONE);
        this.planList.setVisibility(View.GONE);
        return this.rootView;
    }

    /**
     * Closes the menu so the toolbar alpha, overlay and host edit mode are reset before detaching.
     */
    @Override
    public void onDetach() {
        this.closeFabMenu();

        super.onDetach();
    }

    /**
     * Builds the popup menu anchored to menuAnchor, wires the fab, overlay and menu clicks, and
     * refreshes once if the host already has both plans.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.overlay = view.findViewById(R.id.overlay);
        this.popupMenu = new ListPopupWindow(this.getActivity());
        this.popupMenu.setAnchorView(this.menuAnchor);
        this.popupMenu.setDropDownAlwaysVisible(true);
        this.popupMenu.setAdapter(this.menuAdapter);
        this.popupMenu.setDropDownGravity(Gravity.TOP);
        // The popup is shifted left by its width minus half the fab size; for example, a 200 px
        // menu and a 56 px fab give an offset of -(200 - 28) = -172 px.
        this.popupMenu.setHorizontalOffset((getResources().getDimensionPixelSize(R.dimen.popup_menu_width) - getResources().getDimensionPixelOffset(R.dimen.fab_size_normal) / 2) * -1);
        this.popupMenu.setWidth(getResources().getDimensionPixelSize(R.dimen.popup_menu_width));
        this.popupMenu.setBackgroundDrawable(null);
        this.popupMenu.setListSelector(null);
        // Below Android N the offset is positive; on N and later it is negative and refreshPlans
        // adjusts it again for a single entry.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.popupMenu.setVerticalOffset(1 * getResources().getDimensionPixelSize(R.dimen.fab_menu_vertical_padding));
        } else {
            this.popupMenu.setVerticalOffset(-1 * getResources().getDimensionPixelSize(R.dimen.fab_menu_vertical_padding));
        }
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fab toggles the menu using fabMenuOpen.
                if (MyPlansFragment.this.fabMenuOpen) {
                    MyPlansFragment.this.closeFabMenu();
                } else {
                    MyPlansFragment.openFabMenu(MyPlansFragment.this);
                }
            }
        });

        this.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPlansFragment.this.closeFabMenu();
            }
        });

        this.popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is closed first; closing does not touch menuItems, so the item at
                // position is still the one tapped.
                MyPlansFragment.this.closeFabMenu();
                LabeledCount labeledCount = (LabeledCount) MyPlansFragment.this.menuAdapter.getItem(position);
                // The count field carries the action code (1, 2 or 3) that handleMenuSelection
                // expects.
                MyPlansFragment.handleMenuSelection(MyPlansFragment.this,labeledCount.count);
            }
        });

        // refresh the plan list if the plans are ready
        PlanActivity activity = (PlanActivity) MyPlansFragment.host;
        // Plans may not be loaded yet. Without both plans, the list and the empty
        // view stay hidden.
        if (activity.mobilePlan != null && activity.roamingPlan != null) {
            // Runs only when the host has both plans loaded, the precondition refreshPlans needs.
            this.refreshPlans();
        }
    }

    /**
     * Does nothing before onViewCreated creates the popup. Otherwise it undoes openFabMenu: it
     * always animates the fab back to 0 degrees over 300 ms, restores full toolbar alpha, hides
     * the overlay and leaves edit mode, repeating these steps even when the menu is already
     * closed.
     */
    public void closeFabMenu() {
        if (this.popupMenu != null) {
            this.popupMenu.dismiss();
            this.fabMenuOpen = false;

            // Animator.
            ViewPropertyAnimatorCompat viewAnimatorCompat = ViewCompat.animate(this.fab);
            viewAnimatorCompat.rotation(0.0f);
            viewAnimatorCompat.withLayer();
            viewAnimatorCompat.setDuration(300L);
            viewAnimatorCompat.setInterpolator(this.overshootInterpolator);
            viewAnimatorCompat.start();

            // Unblock the toolbar.
            this.getActivity().findViewById(R.id.toolbar_container).setAlpha(1.0f);
            this.overlay.setVisibility(View.GONE);
            ((PlanActivity) MyPlansFragment.host).setEditMode(false);
        }
    }

    /**
     * Plan-row action codes, unrelated to the menu codes: 0 opens SetHourActivity with the plan
     * under PLAN_CONFIG, 1 to 3 open the zero-rated apps, zero-rated time and rollover screens,
     * and 4 opens data allocation. Code 0 requires the plan to be Serializable, and the others
     * require its mode type to be Parcelable. Any other code leaves intent null and nothing
     * starts.
     */
    public void openPlanAction(Plan plan, int action) {
        Intent intent = null;
        switch (action) {
            case 0:
                intent = new Intent(getActivity(), SetHourActivity.class);
                intent.putExtra("PLAN_CONFIG", (Serializable) plan);
                break;
            case 1:
                intent = new Intent(getActivity(), ZeroRateAppActivity.class);
                intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) plan.getPlanModeType());
                break;
            case 2:
                intent = new Intent(getActivity(), ZeroRatedTimeActivity.class);
                intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) plan.getPlanModeType());
                break;
            case 3:
                intent = new Intent(getActivity(), DataRolloverActivity.class);
                intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) plan.getPlanModeType());
                break;
            case 4:
                // data allocation needs the user to accept roaming data first
                if(((PlanActivity) MyPlansFragment.host).shouldShowRoamingWarning()){
                    // Code 3 tells resumePendingAction to open DataAllocationActivity for
                    // pausedPlan once roaming data is accepted; intent stays null, so nothing
                    // starts now.
                    pendingAction = 3;
                    pausedPlan = plan;
                    BaseActivity activity = (PlanActivity) MyPlansFragment.host;
                    activity.enqueueDialog(AppDialog.newInstance(DialogType.MyPlansRoamingWarningDialog, null), false);
                }else{
                    intent = new Intent(getActivity(), DataAllocationActivity.class);
                    intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) plan.getPlanModeType());
                    break;
                }
        }
        // Intent is null for unknown codes and when the roaming dialog was queued instead.
        if (intent != null) {
            this.startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
        }
    }

    /**
     * Starts the plan setup screen for a shared plan.
     */
    public void openVelraNexSetup() {
        ((PlanActivity) MyPlansFragment.host).analyticsTracker.setUserAttribute(String.valueOf(true), "plan_config_to_shared_plan");
        // Setup type 4 is used only here, while the popup menu passes 1 to 3; unlike
        // handleMenuSelection, no roaming-data extra is added.
        final Intent intent = new Intent(getActivity(), SetPlanActivity.class);
        intent.putExtra("intent.setup.type", 4);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
    }

    /**
     * Replays the parked action only when allowRoaming is true; in every case pendingAction is
     * reset to -1 at the end, so a parked action runs at most once and a declined one is dropped.
     */
    public void resumePendingAction(boolean allowRoaming){
        if(allowRoaming) {
            switch (pendingAction) {
                case 0:
                case 1:
                    // Codes 0 and 1 replay the shared-plan menu choice after 300 ms on a Handler
                    // bound to the calling thread's looper; if consent is still missing by then,
                    // handleMenuSelection queues the dialog again.
                    new Handler().postDelayed(new PausedActionRunnable(this, 3), 300);
                    break;
                case 2:
                    // Codes 2 and 4 need pausedPlan to be set, and code 4 needs it to be a
                    // VelraNexPlanConfig.
                    final PlanConfig planConfig = (PlanConfig)pausedPlan;
                    ((PlanActivity) MyPlansFragment.host).showVelraNexWarning(planConfig);
                    break;
                case 4:
                    final VelraNexGroup velraNexGroup = ((VelraNexPlanConfig)pausedPlan).getVelraNexGroup();
                    ((PlanActivity) MyPlansFragment.host).requestPinUpdate(velraNexGroup.getAmGroupOwner());
                    break;
                case 3:
                    // Code 3 finishes the data allocation step that openPlanAction parked, using
                    // the stored plan's mode type.
                    final Intent intent = new Intent(getActivity(), DataAllocationActivity.class);
                    intent.putExtra("ARG_PLAN_MODE_TYPE", (Parcelable) pausedPlan.getPlanModeType());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.none);
                    break;
                default:
                    Logger.d("MyPlansFragment", "No paused action, but do remember to allow data on roaming!");
            }
        }
        // Reset runs even when allowRoaming is false.
        pendingAction = -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
