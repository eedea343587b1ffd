package com.velnovel.android.mdm.gui.general;

/**
 * An app's rules in the three plans of the per-app rules editor: for each plan its plan id, the
 * id of its stored rule (null when none is stored), its action and whether the user ticked it.
 */
public class AppRuleItem
{
    private final AppInfo appInfo;
    private int trigger;
    private final String[] planIds = new String[3];
    private final String[] ruleIds = new String[3];
    private final int[] actions = new int[3];
    private final boolean[] selected = new boolean[3];

    public AppRuleItem(AppInfo appInfo)
    {
        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo()
    {
        return appInfo;
    }

    public int getTrigger()
    {
        return trigger;
    }

    /** Clears the stored rule of a plan: no rule id, action 0, not ticked. */
    private void clear(int plan)
    {
        ruleIds[plan] = null;
        actions[plan] = 0;
        selected[plan] = false;
    }

    /** A stored rule ticks its plan; no rule unticks it. */
    private void setRuleId(int plan, String ruleId)
    {
        ruleIds[plan] = ruleId;
        selected[plan] = ruleId != null;
    }

    public String getFirstPlanId() { return planIds[0]; }
    public void setFirstPlanId(String planId) { planIds[0] = planId; }
    public String getFirstRuleId() { return ruleIds[0]; }
    public void setFirstRuleId(String ruleId) { setRuleId(0, ruleId); }
    public int getFirstAction() { return actions[0]; }
    public void setFirstAction(int action) { actions[0] = action; }
    public void setFirstTrigger(int trigger) { this.trigger = trigger; }
    public boolean isFirstPlanSelected() { return selected[0]; }
    public void setFirstPlanSelected(boolean on) { selected[0] = on; }
    public void clearFirstPlan() { clear(0); }

    public String getSecondPlanId() { return planIds[1]; }
    public void setSecondPlanId(String planId) { planIds[1] = planId; }
    public String getSecondRuleId() { return ruleIds[1]; }
    public void setSecondRuleId(String ruleId) { setRuleId(1, ruleId); }
    public int getSecondAction() { return actions[1]; }
    public void setSecondAction(int action) { actions[1] = action; }
    public void setSecondTrigger(int trigger) { this.trigger = trigger; }
    public boolean isSecondPlanSelected() { return selected[1]; }
    public void setSecondPlanSelected(boolean on) { selected[1] = on; }
    public void clearSecondPlan() { clear(1); }

    public String getThirdPlanId() { return planIds[2]; }
    public void setThirdPlanId(String planId) { planIds[2] = planId; }
    public String getThirdRuleId() { return ruleIds[2]; }
    public void setThirdRuleId(String ruleId) { setRuleId(2, ruleId); }
    public int getThirdAction() { return actions[2]; }
    public void setThirdAction(int action) { actions[2] = action; }
    public void setThirdTrigger(int trigger) { this.trigger = trigger; }
    public boolean isThirdPlanSelected() { return selected[2]; }
    public void setThirdPlanSelected(boolean on) { selected[2] = on; }
    public void clearThirdPlan() { clear(2); }
}
