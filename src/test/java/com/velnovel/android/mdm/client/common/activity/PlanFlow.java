package com.velnovel.android.mdm.client.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.StartedServices;
import com.velnovel.android.mdm.client.common.dialog.TwoButtonDialog;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import org.robolectric.Robolectric;

import app.ui.planner.PlanListAdapter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps on the plan screens, shared by the plan tests. */
final class PlanFlow {

    private PlanFlow() {
    }

    /** Runs the main looper a few times, with time for background work. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Starts the program's services, then opens My plans as the drawer's "My Plans" item does.
     * The engine lives on between tests of one run, so plans an earlier test set are cleared first.
     */
    static PlanActivity openMyPlans() throws Exception {
        StartedServices.run();
        PlanActivity plans = showMyPlans();
        boolean cleared = false;
        for (PlanModeTypeEnum mode : new PlanModeTypeEnum[]{PlanModeTypeEnum.Mobile, PlanModeTypeEnum.Roaming}) {
            for (PlanConfig plan : plans.controller.syncFetchPlanByType(mode)) {
                if (plan.getIsConfigured()) {
                    plans.controller.syncResetPlan(plan);
                    cleared = true;
                }
            }
        }
        return cleared ? showMyPlans() : plans;
    }

    static PlanActivity showMyPlans() throws Exception {
        PlanActivity plans = Robolectric.buildActivity(PlanActivity.class).setup().get();
        idle();
        return plans;
    }

    /** The activity the given one started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        T shown = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return shown;
    }

    /** From My plans: the add button's "Regular plan" item, then Set plan. */
    static SetPlanActivity addMobilePlan(PlanActivity plans) throws Exception {
        if (!plans.fabFragment.fabMenuOpen) {
            plans.fabFragment.fab.performClick();
            idle();
        }
        plans.fabFragment.popupMenu.performItemClick(0);
        idle();
        return next(plans, SetPlanActivity.class);
    }

    /** On Set plan: picks the start day in the day picker, then types the data limit in GB. */
    static void enterPlan(SetPlanActivity setPlan, String limitGb) throws Exception {
        setPlan.findViewById(R.id.row_cycle_start_date).findViewById(R.id.dropdown).performClick();
        idle();
        DialogFragment picker = (DialogFragment) setPlan.getSupportFragmentManager().findFragmentByTag("start_date");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        EditText limit = setPlan.findViewById(R.id.row_data_limit).findViewById(R.id.edit_text);
        limit.requestFocus();
        limit.setText(limitGb);
        idle();
    }

    /** Sets a mobile plan through My plans and Set plan, and shows My plans again. */
    static PlanActivity withMobilePlan(String limitGb) throws Exception {
        SetPlanActivity setPlan = addMobilePlan(openMyPlans());
        enterPlan(setPlan, limitGb);
        shadowOf(setPlan).clickMenuItem(R.id.save_plan);
        idle();
        return showMyPlans();
    }

    /** The card of the first plan listed on My plans. */
    static PlanListAdapter.PlanViewHolder firstCard(PlanActivity plans) {
        RecyclerView list = plans.findViewById(R.id.plan_list);
        return (PlanListAdapter.PlanViewHolder) list.findViewHolderForAdapterPosition(0);
    }

    /** Taps the card's Options and the item with this id, then shows the screen it opens. */
    static <T extends Activity> T openOption(PlanActivity plans, int item, Class<T> type) throws Exception {
        PlanListAdapter.PlanViewHolder card = firstCard(plans);
        card.planOptions.performClick();
        card.additionalOptionsMenu.getMenu().performIdentifierAction(item, 0);
        idle();
        return next(plans, type);
    }

    /** Taps the button of the shown two-button dialog that reads this text. */
    static void answer(FragmentActivity activity, int text) throws Exception {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TwoButtonDialog) {
                for (TextView button : new TextView[]{((TwoButtonDialog) f).button1, ((TwoButtonDialog) f).button2}) {
                    if (button.isShown() && activity.getString(text).contentEquals(button.getText())) {
                        button.performClick();
                        idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no button reads " + activity.getString(text));
    }

    static View row(Activity activity, int rowId) {
        return activity.findViewById(rowId);
    }
}
