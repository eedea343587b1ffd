/*
 * Binds each VelraNexAssignment to a plan card in a RecyclerView. A card shows an icon, a title
 * combining a plan-type summary with the data limit, a renewal or date-range line, the usage so
 * far and, for shared plans, the device count and group PIN. onBindViewHolder also rebuilds both
 * popup menus of the card, choosing which item ids to add from the plan's type, and routes clicks
 * to the holder. PlanViewHolder.onClick and the two menu listeners act through the adapter's
 * listener, cast to MyPlansFragment, and through the static MyPlansFragment.host, cast to
 * PlanActivity. Actions that need a roaming warning first store a pending action number on the
 * fragment and enqueue a dialog instead of acting at once.
 */
package app.ui.planner;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.plan.view.PlanHost;
import app.plan.view.PlanListener;
import app.dataplan.ui.MyPlansFragment;
import app.dataplan.ui.PausedActionRunnable;
import app.utils.DateFormatCache;
import app.utils.ViewUtils;
import font.FontFamily;
import font.FontLoader;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.BaseActivity;
import com.velnovel.android.mdm.client.common.activity.PlanActivity;
import com.velnovel.android.mdm.client.common.dialog.AppDialog;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;
import com.velnovel.android.mdm.service.utils.TimeUtils;

import plans.Plan;
import usage.model.VelraNexAssignment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * PlanListAdapter is the adapter for the list in @MyPlansFragment that displays all of the
 * user's plans.
 */
public final class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.PlanViewHolder> {

    //member variables
    public final Context context;
    /**
     * The caller's list is kept by reference, not copied; item count and positions come straight
     * from it.
     */
    public final List<VelraNexAssignment> plans;
    /**
     * May be null; onClick then ignores every click, while binding does not read it.
     */
    public final PlanListener listener;
    /**
     * Created lazily on the first onCreateViewHolder and reused for every later card.
     */
    public LayoutInflater inflater;


    public PlanListAdapter(FragmentActivity context, ArrayList<VelraNexAssignment> plans, PlanListener planListener) {
        this.listener = planListener;
        this.context = context;
        this.plans = plans;
    }
    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(context);
        }

        View view = this.inflater.inflate(R.layout.plan_card, parent, false);
        return new PlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int position) {
        // Holders are recycled, so every listener, text, visibility and menu item below is set on
        // each bind, in both branches of each condition, to replace what an earlier plan left
        // behind.
        holder.plan = this.plans.get(position);
        holder.root.setOnClickListener(holder);
        // For shared plans the PIN container is clickable and the edit icon responds only for the
        // group owner. For other plans the PIN container gets no listener and the edit icon always
        // responds.
        if (holder.plan.plan.getIsShared()) {
            boolean isOwner = holder.plan.velraNexGroup.getAmGroupOwner();
            holder.pinContainer.setOnClickListener(holder);
            holder.editIcon.setOnClickListener( isOwner ? holder: null );
        }
        else {
            holder.pinContainer.setOnClickListener(null);
            holder.editIcon.setOnClickListener(holder);
        }
        holder.planOptions.setOnClickListener(holder);

        //Set iconplan
        String icon;
        // Roaming plans get the roaming glyph; every other mode gets the shared or mobile glyph,
        // depending on getIsShared.
        switch (holder.plan.plan.getPlanModeType()) {
            case Roaming:
                icon = context.getString(R.string.ic_roaming);
                break;
            default:
                icon = context.getString(holder.plan.plan.getIsShared() ? R.string.ic_shared : R.string.ic_mobile);
                break;
        }
        holder.planIcon.setText(icon);

        //Load required items for formatting text
        Plan plan = holder.plan.plan;
        // The title's current color is passed as both colors to formatHighlighted, together with
        // the light and semi-bold typefaces.
        int defaultTextColor = holder.planTitle.getCurrentTextColor();
        Typeface lightTypeface = FontLoader.loadTypeface(context, FontFamily.Light);
        Typeface semiBoldTypeface = FontLoader.loadTypeface(context, FontFamily.SemiBold);
        boolean isMobile = plan.getPlanModeType() == PlanModeTypeEnum.Mobile;

        //Determine the second line of text for plan name cell based on what kind of plan this is
        String summaryStr = "";
        // Non-recurring plans get a prepaid summary, and recurring ones a summary chosen by
        // interval type. In each case isMobile picks the mobile or roaming variant, so any mode
        // other than Mobile is treated as roaming here.
        if (!plan.getIsRecurring()) {
            //Then it's a prepaid plan
            summaryStr = isMobile
                    ? context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobilePrepaid_SingleLine)
                    : context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingPrepaid_SingleLine);
        }
        else {
            switch (plan.getIntervalType()) {
                case Weekly:
                    summaryStr = isMobile
                            ? context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobileWeekly_SingleLine)
                            : context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingWeekly_SingleLine);
                    break;
                case Daily:
                    int intervalCount = plan.getIntervalCount();
                    // A count of exactly 1 uses the fixed daily string; any other count uses a
                    // format string that includes the count.
                    if (intervalCount == 1) {
                        summaryStr = isMobile
                                ? context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobileDaily_SingleLine)
                                : context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingDaily_SingleLine);
                    }
                    else {
                        String stringPart = !isMobile
                                ? context.getString(R.string.XDayRecurringRoaming_Format_SingleLine)
                                : context.getString(R.string.XDayRecurringMobile_Format_SingleLine);
                        // A literal "%s" is the first argument, so the first placeholder comes out
                        // as %s again and the count fills the second. For a format with two %s
                        // slots and a count of 3, the result still holds one %s, with 3 in the
                        // later position.
                        stringPart = String.format(stringPart, "%s", String.valueOf(intervalCount));
                        summaryStr = stringPart;
                    }
                    break;
                default:
                    // In this branch, mobile shared plans get the join-plan string instead of the
                    // mobile string, and roaming plans ignore the shared flag.
                    summaryStr = isMobile
                            ? plan.getIsShared() ? context.getString(R.string.OnBoarding_Shared_JoinPlan ) :
                            context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionMobileMonthly_SingleLine)
                            : context.getString(R.string.OnBoarding_Caption_PlanHeader_DescriptionRoamingMonthly_SingleLine);
                    break;
            }
        }

        //Format part of the string which dynamically describes the data or limit amount
        String dataOrLimitString = "";
        long dataLimit = plan.getUsageLimit();
        // A negative usage limit is shown as unlimited; zero and positive limits are rendered as a
        // byte count.
        if (dataLimit < 0) {
            dataOrLimitString = context.getString(R.string.PlanConfigScreen_Unlimited);
        }
        else {
            dataOrLimitString = BinaryUnitType.byteCountToString(context, plan.getUsageLimit());
        }

        CharSequence text = ViewUtils.formatHighlighted(summaryStr, dataOrLimitString, defaultTextColor, defaultTextColor, lightTypeface, semiBoldTypeface);
        holder.planTitle.setText(text);

        //Next, determine the text that dischloses the cycle info
        // The start date must not be null, or setTime throws.
        Date start = plan.getStartDate();
        // startCal uses the default time zone, so the hour, weekday and day of month read below
        // follow local time.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        String cycleDateStr = "";
        Object[] cycleDates = new Object[2];
        if (plan.getIsRecurring()) { // Recurring plans
            int intervalCount = 0;
            String stringPart1 = "";
            // Weekly plans show the start weekday, and daily plans with a count of 1 show the
            // start hour. Other daily counts show the start date, and every other interval type
            // shows the ordinal of the start day of month.
            switch(plan.getIntervalType()) {
                case Weekly:
                    stringPart1 = context.getString(R.string.OnBoarding_Caption_Renewal_Description_Weekly);
                    Date startWithProperDow = startCal.getTime();
                    // The pattern EEEE yields the full weekday name in the device's default
                    // locale.
                    SimpleDateFormat format = DateFormatCache.getFormat("EEEE", Locale.getDefault());
                    cycleDateStr = format.format(startWithProperDow);
                    break;
                case Daily:
                    intervalCount = plan.getIntervalCount();
                    String stringPart = "";
                    if (intervalCount == 1) {
                        ArrayList<String> hourLabels = ViewUtils.getHourLabels();
                        stringPart1 = context.getString(R.string.OnBoarding_Caption_DailyRenewal_Description);
                        // The hour labels list is indexed by the start hour, from 0 to 23.
                        cycleDateStr = hourLabels.get(startCal.get(Calendar.HOUR_OF_DAY));
                    }
                    else {
                        stringPart = context.getString(R.string.RenewingEveryXDays_Format);
                        Date startWithProperDow2 = startCal.getTime();
                        SimpleDateFormat format2 = DateFormatCache.getFormat("MMM d, yyyy", Locale.getDefault());
                        cycleDateStr = format2.format(startWithProperDow2);
                        // Here the count fills the first slot and a literal %s keeps the second
                        // open for the date. For a count of 5, the result holds 5, then %s, which
                        // the format after the switch fills with cycleDateStr.
                        stringPart1 = String.format(stringPart, String.valueOf(plan.getIntervalCount()), "%s");
                    }
                    break;
                default:
                    // A plan starting on the 3rd passes 3 to getDayOrdinal, and its result is the
                    // renewal value.
                    int startDay = startCal.get(Calendar.DAY_OF_MONTH);
                    stringPart1 = context.getString(R.string.OnBoarding_Caption_Renewal_Description);
                    cycleDateStr = String.valueOf(ViewUtils.getDayOrdinal(startDay, context));
                    break;
            }
            // The value chosen in the switch fills the remaining placeholder of stringPart1.
            cycleDateStr = String.format(stringPart1, cycleDateStr);
        }
        else { //prepaid plans
            //Show the start and end dates, prefixed with an expired label once the plan has expired
            Date startWithProperDow3 = startCal.getTime();
            SimpleDateFormat format3 = DateFormatCache.getFormat("MMM d, yyyy", Locale.getDefault());
            cycleDates[0] = format3.format(startWithProperDow3);
            int intervalCount2 = plan.getIntervalCount();
            // Worked example: intervalCount 30 gives 86,400,000 × 30 = 2,592,000,000 ms. The
            // product is computed in long because DAYS.toMillis returns a long, so large counts do
            // not overflow int.
            long daysAsLong = TimeUnit.DAYS.toMillis(1L) * intervalCount2;

            Date startWithIntervalAdjust = plan.getStartDate();
            long endCal = startWithIntervalAdjust.getTime() + daysAsLong;
            // One extra hour is added before the end date goes through TimeUtils.getStartOfDay.
            // Continuing the example, this gives start + 2,592,000,000 + 3,600,000 = start +
            // 2,595,600,000 ms.
            endCal += TimeUnit.HOURS.toMillis(1);

            Calendar endCal2 = Calendar.getInstance();
            Date endDate = new Date(endCal);

            endCal2.setTime(TimeUtils.getStartOfDay(endDate));
            Date endWithProperDow = endCal2.getTime();
            SimpleDateFormat format4 = DateFormatCache.getFormat("MMM d, yyyy", Locale.getDefault());
            cycleDates[1] =format4.format(endWithProperDow);
            // The Object[] is passed as the varargs array itself, so its two entries fill the two
            // slots as start - end.
            String startToEndDates = String.format("%s - %s", cycleDates);

            boolean prepaidExpired = false;
            if (plan != null) {
                Date currentDate = new Date();
                Date expirationDate = plan.getExpirationDate();
                if (expirationDate != null) {
                    // The plan counts as expired only when an expiration date exists and lies
                    // before now. A null expiration date leaves it unexpired.
                    prepaidExpired = expirationDate.compareTo(currentDate) < 0;
                }
            }

            if (prepaidExpired) {
                String expiredPart = context.getString(R.string.Plan_Summary_Expired_Exclamation);
                // The expired label is put in front, giving label - start - end.
                startToEndDates = String.format("%s - %s", expiredPart, startToEndDates);
            }

            cycleDateStr = startToEndDates;
        }
        holder.cycleInfo.setText(cycleDateStr);

        //Set "Usage/HowMuch/Description description etc"
        String usageDescription = "";
        String secondPart = "";
        // Recurring plans use the "this cycle" wording and prepaid plans the "this period"
        // wording.
        if (holder.plan.plan.getIsRecurring()) {
            usageDescription = context.getString(R.string.Summary_Usage_UsedThisCycle_Lowercase);
        } else {
            usageDescription = context.getString(R.string.Summary_Usage_UsedThisPeriod_Lowercase);
        }


        // The assignment's timestamp field is what is rendered here as the used byte count.
        long usage = holder.plan.timestamp;
        String usedStr = BinaryUnitType.byteCountToString(context, usage);
        secondPart = String.format("%s %s", usedStr, usageDescription);

        holder.usedThisCycle.setText(secondPart);

        //The overflow / options menu
        final PlanOverflowMenuListener omListener = new PlanOverflowMenuListener(holder);

        // A new listener is made on each bind, but it reads holder.plan only when clicked, so it
        // acts on the plan bound at that moment.
        PopupMenu omPopup = holder.overflowMenu;
        omPopup.setOnMenuItemClickListener(omListener);

        //The additional options menu
        boolean isVelraNexAndNotOwner = holder.plan.plan.getIsShared()
                && !holder.plan.velraNexGroup.getAmGroupOwner();
        // A member of a shared plan who is not the owner sees the leave label with no icon.
        // onClick then opens the leave dialog instead of this menu.
        if (isVelraNexAndNotOwner) {
            holder.additionalOptionsText.setText(context.getString(R.string.SharePlan_Button_LeaveVelraNex));
            holder.additionalOptionsIcon.setVisibility(View.GONE);
        }
        else {
            holder.additionalOptionsText.setText(context.getString(R.string.Settings_AdditionalOptions));
            holder.additionalOptionsIcon.setVisibility(View.VISIBLE);

        }
        // Like the overflow listener, this listener is created on each bind and reads the holder's
        // current plan at click time.
        PlanAdditionalOptionsListener aoListener = new PlanAdditionalOptionsListener(holder);

        PopupMenu aoPopup = holder.additionalOptionsMenu;
        aoPopup.setOnMenuItemClickListener(aoListener);

        //default hidden for the devices and PIN views
        if (holder.plan.plan.getIsShared()) {
            // groupIndex is used as the device count. For 2, this builds "2 " plus the plural
            // device word for 2, and that text fills the devices-connected format.
            StringBuilder sb = new StringBuilder();
            sb.append(Integer.toString(holder.plan.groupIndex));
            sb.append(" ");
            sb.append(context.getResources().getQuantityString(R.plurals.Device_Quantity, holder.plan.groupIndex));
            String devicesConnectedFormat = context.getString(R.string.MyPlans_Devices_Connected);
            String devicesConnectedStr = String.format(devicesConnectedFormat, sb.toString());
            holder.connectedDevices.setText(devicesConnectedStr);

            // With an expired PIN, the PIN row shows the expired label and the generate-new-PIN
            // text, and tapping it starts PIN renewal in onClick.
            if (holder.plan.velraNexGroup.getHasPinExpired()) {
                holder.pinLabel.setText(context.getString(R.string.OnBoarding_Shared_PinExpired2) );
                holder.planPin.setText(context.getString(R.string.SharePlan_Button_GenerateNewPIN));
            } else {
                holder.pinLabel.setText(context.getString(R.string.OnBoarding_Shared_Pin_Caps));
                String groupPin = holder.plan.velraNexGroup.getGroupPin();
                if (groupPin != null) {
                    // Locale.ROOT keeps the uppercasing independent of the user's locale, for
                    // example Turkish dotted and dotless i. A null PIN is passed on unchanged.
                    groupPin = groupPin.toUpperCase(Locale.ROOT);
                }
                holder.planPin.setText(groupPin);
            }
            holder.devicesContainer.setVisibility(View.VISIBLE);
            holder.pinContainer.setVisibility(View.VISIBLE);
            // On shared plans the edit icon is visible only to the owner, which matches the
            // owner-only listener set above.
            holder.editIcon.setVisibility(  (holder.plan.velraNexGroup.getAmGroupOwner())?
                    View.VISIBLE: View.GONE);


        } else {
            holder.devicesContainer.setVisibility(View.GONE);
            holder.pinContainer.setVisibility(View.GONE);
            holder.editIcon.setVisibility(View.VISIBLE);


        }

        Menu menu = holder.overflowMenu.getMenu();
        // The holder's PopupMenu lives across binds, so without clearing it, items added for
        // earlier plans would pile up.
        menu.clear();

        boolean isSharedOrRoaming = plan.getIsShared() || plan.getIsRoaming();
        // The first overflow option is only offered for plans that are neither shared nor roaming
        if (!isSharedOrRoaming) {
            // Item ids match the checks in PlanOverflowMenuListener, and each title comes from the
            // string array entry with the same index.
            menu.add(0, 0, 0, holder.overflowMenuItems[0]);
        }

        menu.add(0,1,0,holder.overflowMenuItems[1]);

        Menu additionalMenu = holder.additionalOptionsMenu.getMenu();
        additionalMenu.clear();

        boolean isShared = plan.getIsShared();
        // The quick-survey item is hidden only for recurring daily plans whose interval count is
        // 1.
        boolean showTakeQuickSurvey = !(plan.getIntervalCount() == 1 &&
                plan.getIsRecurring() &&
                plan.getIntervalType() == IntervalTypeEnum.Daily);
        if (showTakeQuickSurvey) {
            additionalMenu.add(0, 0, 0, holder.additionalOptionsItems[0]);
        }

        // Shared plans whose usage limit is anything other than -1 get item 4.
        boolean isVelraNexAndRaise = (plan.getIsShared() && plan.getUsageLimit() != -1L);
        boolean showPrepareForRoaming = false;
        boolean showBreakLock = false;
        boolean showRenewPlan = false;
        // Items 1 to 3 are offered only for non-shared plans. Item 1 needs Mobile mode and item 2
        // needs Mobile or Roaming. Item 3 needs Mobile, a limit other than -1 and a recurring
        // plan.
        if (!isShared) {
            showPrepareForRoaming = plan.getPlanModeType() == PlanModeTypeEnum.Mobile;
            showBreakLock = plan.getPlanModeType() == PlanModeTypeEnum.Mobile || plan.getPlanModeType() == PlanModeTypeEnum.Roaming;
            showRenewPlan = plan.getPlanModeType() == PlanModeTypeEnum.Mobile && (plan.getUsageLimit() != -1L) && plan.getIsRecurring();
        }

        if (showPrepareForRoaming) {
            additionalMenu.add(0, 1, 0, holder.additionalOptionsItems[1]);
        }
        if (showBreakLock) {
            additionalMenu.add(0, 2, 0, holder.additionalOptionsItems[2]);

        }
        if (showRenewPlan) {
            additionalMenu.add(0, 3, 0, holder.additionalOptionsItems[3]);
        }
        if (isVelraNexAndRaise) {
            additionalMenu.add(0, 4, 0, holder.additionalOptionsItems[4]);
        }


    }


    /**
     *  custom view holder
     */
    public final class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //member vars
        public final View root;
        public final TextView  planIcon;              //an icon webfont
        public final TextView  planTitle;             //the title of the plan
        public final TextView  cycleInfo;             //renewal info, or start and end date for prepaid plans
        public final TextView  usedThisCycle;         // "XX MB Used This Cycle"

        public final View    planOptions;           // opens the additional options menu
        public final TextView additionalOptionsText; //"Options" or "Leave Shared Plan" depending on type of plan
        public final TextView additionalOptionsIcon; //an icon web font

        public final View    editIcon;              // opens the overflow menu
        public final PopupMenu  overflowMenu;          //the popup menu for the edit icon
        public final PopupMenu  additionalOptionsMenu; //the popup menu for the "Options" button,
        public final String[] overflowMenuItems;   // titles from the overflow menu string array
        public final String[] additionalOptionsItems;
        /**
         * Replaced on every bind. All click handlers and both menu listeners read the plan through
         * this field.
         */
        public VelraNexAssignment plan;

        // the adapter this holder belongs to, used by the popup menu listeners
        public final PlanListAdapter adapter;

        //Shared Plan-only views
        public final View devicesContainer; // "is connected to X devices" for shared plans
        public final TextView connectedDevices;
        public final View pinContainer;    //the pin number for shared plans (show only if user's plan is shared)
        public final TextView planPin;
        public final TextView pinLabel;

        /**
         * The holder is an inner class, so it reads the adapter's context and listener directly
         * and records the adapter for the menu listeners.
         */
        public PlanViewHolder(View view) {
            super(view);
            this.adapter = PlanListAdapter.this;
            this.root = view.findViewById(R.id.root);
            this.planIcon = (TextView) view.findViewById(R.id.plan_icon);
            this.planTitle = (TextView) view.findViewById(R.id.plan_title);
            this.cycleInfo = (TextView) view.findViewById(R.id.cycle_info);
            this.usedThisCycle = (TextView) view.findViewById(R.id.used_this_cycle);

            this.planOptions = view.findViewById(R.id.plan_options);
            this.additionalOptionsText = (TextView) view.findViewById(R.id.additional_options_text);
            this.additionalOptionsIcon = (TextView) view.findViewById(R.id.additional_options_icon);

            this.editIcon = view.findViewById(R.id.edit_icon);
            //Velranex-only
            this.devicesContainer = view.findViewById(R.id.devices_container);
            this.connectedDevices = (TextView) view.findViewById(R.id.connected_devices);
            this.pinContainer = view.findViewById(R.id.pin_container);
            this.pinLabel = view.findViewById(R.id.pin);
            this.planPin = (TextView) view.findViewById(R.id.plan_pin);


            // Both popups are created once per holder, one anchored to the edit icon and one to
            // the options view. onBindViewHolder refills their items for each plan.
            this.overflowMenu = new PopupMenu
                    (PlanListAdapter.this.context, editIcon, Gravity.NO_GRAVITY,
                            android.R.attr.popupMenuStyle,
                            R.style.Mdm_PopupMenu);

            this.additionalOptionsMenu = new PopupMenu
                    (PlanListAdapter.this.context, planOptions, Gravity.NO_GRAVITY,
                            android.R.attr.popupMenuStyle,
                            R.style.Mdm_PopupMenu);

            // Both arrays are indexed by menu item id, so the overflow array needs at least 2
            // entries and the additional options array at least 5.
            this.overflowMenuItems = context.getResources()
                    .getStringArray(R.array.Set_Plan_Overflow_Menu );

            this.additionalOptionsItems = context.getResources()
                    .getStringArray(R.array.Set_Plan_Additional_Options_Menu);

        }

        @Override
        public void onClick(View view) {
            PlanListener listener = PlanListAdapter.this.listener;
            if (listener != null) {
                // Tapping the card picks an action number: 3 for shared mobile plans, 1 for other
                // mobile plans, 2 for roaming and 0 for any other mode. A PausedActionRunnable
                // then runs that action after 300 ms, on a Handler tied to the current thread's
                // looper.
                if (view == this.root) {
                    Plan plan = this.plan.plan;
                    MyPlansFragment host = (MyPlansFragment) listener;
                    PlanModeTypeEnum planModeTypeEnum = plan.getPlanModeType();
                    int clickAction = 0;
                    switch (planModeTypeEnum) {
                        case Mobile:
                            if (plan.getIsShared()) {
                                // When a roaming warning is due, only pending action 1 is stored
                                // and the dialog enqueued. The method returns before anything is
                                // posted.
                                if (((PlanActivity) MyPlansFragment.host).shouldShowRoamingWarning()) {
                                    // Warn about roaming first; the action resumes afterwards
                                    host.pendingAction = 1;
                                    BaseActivity activity = (PlanActivity) MyPlansFragment.host;
                                    activity.enqueueDialog(AppDialog.newInstance(DialogType.MyPlansRoamingWarningDialog, null), false);
                                    return;
                                }
                                clickAction = 3;
                                break;
                            }
                            clickAction = 1;
                            break;
                        case Roaming:
                            clickAction = 2;
                            break;
                        default:
                            break;
                    }
                    PausedActionRunnable pausedActionRunnable = new PausedActionRunnable(host, clickAction);
                    new Handler().postDelayed(pausedActionRunnable,300);
                }
                else if (view == planOptions) {
                    // A member of a shared plan who is not the owner gets the leave-shared-plan
                    // dialog; everyone else gets the additional options menu.
                    if (this.plan.plan.getIsShared() && !plan.velraNexGroup.getAmGroupOwner()){
                        Plan plan = this.plan.plan;
                        PlanActivity activity = (PlanActivity) MyPlansFragment.host;
                        if (plan.getIsShared()) {
                            activity.showDialogOfType(DialogType.AbandonSharePlan);
                        } else {
                            activity.pendingClearPlan = plan;
                            activity.showDialogOfType(DialogType.ClearPlanConfirmationDialog);
                        }
                    }
                    else {
                        additionalOptionsMenu.show();
                    }
                }
                else if (view == editIcon) {
                    overflowMenu.show();
                }
                else if (view == pinContainer) {
                    // The PIN container only has this listener for shared plans, as set in
                    // onBindViewHolder.
                    Plan plan = this.plan.plan;
                    MyPlansFragment host = (MyPlansFragment) listener;
                    if (plan.getIsShared()) {
                        // Shared plans must be VelraNexPlanConfig instances, or this cast
                        // throws.
                        VelraNexGroup planGroup = ((VelraNexPlanConfig) plan).getVelraNexGroup();
                        // With an expired PIN, either a roaming warning is queued, with action 4
                        // and the plan stored for later, or a PIN update is requested with the
                        // owner flag. A valid PIN is instead passed to ViewUtils.shareGroupPin
                        // with the fragment's activity.
                        if (planGroup.getHasPinExpired()) {
                            if (((PlanActivity) MyPlansFragment.host).shouldShowRoamingWarning()) {
                                // Warn about roaming first; the PIN renewal resumes afterwards
                                host.pendingAction = 4;
                                host.pausedPlan = plan;
                                BaseActivity activity = (PlanActivity) MyPlansFragment.host;
                                activity.enqueueDialog(AppDialog.newInstance(DialogType.MyPlansRoamingWarningDialog, null), false);
                            } else {
                                PlanHost planHost = MyPlansFragment.host;
                                boolean isOwner = planGroup.getAmGroupOwner();
                                ((PlanActivity) planHost).requestPinUpdate(isOwner);
                            }
                        } else {
                            ViewUtils.shareGroupPin(host.getActivity(), planGroup.getGroupPin());
                        }
                    }
                }
            }
        }
    }

    /**
     * The count comes from the plans list held by reference, so it follows changes made to that
     * list.
     */
    @Override
    public int getItemCount() {
        return this.plans.size();
    }
}
