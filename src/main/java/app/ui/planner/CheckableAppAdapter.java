/*
 * Fills a list of checkable rows, one per zero-rated app entry, each showing the app's localized
 * name, its icon and a checkbox that is ticked exactly when the entry carries a zero-rated rule.
 * Rows are inflated from one fixed layout and reused through convertView. Every row reports itself
 * enabled, so the list accepts selection at any position.
 */
package app.ui.planner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;

import app.utils.AppIconResolver;

import java.util.List;

import usage.model.ZeroRatedAppEntry;

public final class CheckableAppAdapter extends ArrayAdapter<ZeroRatedAppEntry> {
    public final Context context;
    /**
     * Created from the context on the first inflation and reused for every later row.
     */
    public LayoutInflater inflater;
    public final int layoutResId;

    /**
     * The list goes straight to ArrayAdapter, which serves getItem; the row layout is fixed, so
     * layoutResId always matches the one given to super.
     */
    public CheckableAppAdapter(FragmentActivity context, List objects) {
        super(context, R.layout.row_checkbox_icon, objects);
        this.layoutResId = R.layout.row_checkbox_icon;
        this.context = context;
    }

    @Override
    @NonNull
    public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
        CheckBox checkBox;
        ImageView appIcon;
        Context ctx = this.context;
        // Only a missing row is inflated; a recycled convertView is rebound below, and when
        // getItem returns null the row is returned with its current contents.
        if (convertView == null) {
            if (this.inflater == null) {
                this.inflater = LayoutInflater.from(ctx);
            }
            convertView = this.inflater.inflate(this.layoutResId, parent, false);
        }
        ZeroRatedAppEntry entry = (ZeroRatedAppEntry) getItem(position);
        if (entry != null) {
            TextView title = (TextView) convertView.findViewById(com.appsflyer.R.id.title);
            CheckBox checkBox2 = (CheckBox) convertView.findViewById(com.appsflyer.R.id.checkbox);
            ImageView appIcon2 = (ImageView) convertView.findViewById(com.appsflyer.R.id.icon);
            // Both branches set the checkbox because a recycled row still carries the previous
            // entry's state: a null zeroRatedRule unticks it, any rule ticks it.
            if (entry.zeroRatedRule == null) {
                checkBox = checkBox2;
                appIcon = appIcon2;
                checkBox2.setChecked(false);
            } else {
                checkBox = checkBox2;
                appIcon = appIcon2;
                checkBox.setChecked(true);
            }
            // A focusable checkbox inside a list row would take focus and keep the row from
            // receiving its own click, so focus is turned off and taps go to the list.
            checkBox.setFocusable(false);
            checkBox.setFocusableInTouchMode(false);
            title.setText(entry.appVersion.getLocalizedDisplayName());
            appIcon.setImageDrawable(AppIconResolver.getAppIcon(ctx, entry.appVersion.getApp().getPackageName()));
        }
        convertView.setEnabled(true);
        return convertView;
    }

    /**
     * Together with isEnabled, marks every row as selectable, with no separator rows.
     */
    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final boolean isEnabled(int position) {
        return true;
    }
}
