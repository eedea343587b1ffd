package com.velnovel.android.mdm.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.gui.general.AppRuleItem;

import java.util.List;

/**
 * Rows of the per-app rules editor: the app's name and one box per plan, ticked where the app
 * has a rule in that plan. Ticking changes the item only; the editor's save button writes it.
 */
public class AppEnfInfoAdapter extends ArrayAdapter<AppRuleItem>
{
    public AppEnfInfoAdapter(Context context, List<AppRuleItem> items)
    {
        super(context, R.layout.gui_app_rule_row, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.gui_app_rule_row, parent, false);
        final AppRuleItem item = getItem(position);
        ((TextView) row.findViewById(R.id.gui_app_name)).setText(item.getAppInfo().getAppName());
        bind((CheckBox) row.findViewById(R.id.gui_first_plan), item.getFirstPlanId(), item.isFirstPlanSelected(),
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton box, boolean on) { item.setFirstPlanSelected(on); }
                });
        bind((CheckBox) row.findViewById(R.id.gui_second_plan), item.getSecondPlanId(), item.isSecondPlanSelected(),
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton box, boolean on) { item.setSecondPlanSelected(on); }
                });
        bind((CheckBox) row.findViewById(R.id.gui_third_plan), item.getThirdPlanId(), item.isThirdPlanSelected(),
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton box, boolean on) { item.setThirdPlanSelected(on); }
                });
        return row;
    }

    private void bind(CheckBox box, String planId, boolean on, CompoundButton.OnCheckedChangeListener listener)
    {
        box.setOnCheckedChangeListener(null);
        box.setText(getContext().getString(R.string.gui_plan_label, planId));
        box.setChecked(on);
        box.setOnCheckedChangeListener(listener);
    }
}
