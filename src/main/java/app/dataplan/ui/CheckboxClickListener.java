package app.dataplan.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.appsflyer.R;

import plans.UsageRule;

/**
 * Toggles the clicked row's checkbox and reports the new state for the row's rule.
 * @see View.OnClickListener
 */
public final class CheckboxClickListener implements View.OnClickListener
{
    public final AlarmsSimpleFragment fragment;

    public CheckboxClickListener(AlarmsSimpleFragment alarmsSimpleFragment)
    {
        fragment = alarmsSimpleFragment;
    }

    @Override
    public final void onClick(View v)
    {
        // Each row carries its UsageRule as its view tag.
        final UsageRule rule = (UsageRule) v.getTag();

        CompoundButton checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        // The checkbox is toggled first, and its new state is what gets reported.
        checkBox.setChecked(!checkBox.isChecked());
        fragment.listener.setItemChecked(rule, checkBox.isChecked());
    }
}
