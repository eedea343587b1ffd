/*
 * Shows a list of LabeledCount items as popup-menu rows, each with a title text and an icon glyph.
 * The constructor hands the same list reference to ArrayAdapter and to the items field, and
 * getView and getCount read items directly. Rows are recycled through a MenuItemHolder stored as
 * the row view's tag, so each inflated row looks up its child views only once.
 */
package app.ui.planner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.view.IcomoonIcon;

import java.util.List;

import usage.model.LabeledCount;

/**
 * Adapter for the items of a FAB popup menu.
 */
public final class FabMenuAdapter extends ArrayAdapter<LabeledCount> {

    public final Context context;
    public final List<LabeledCount> items;
    public final int layoutResId;

    public FabMenuAdapter(FragmentActivity activityContext, List<LabeledCount> items) {
        super(activityContext, R.layout.fab_popup_menu_item, items);
        this.context = activityContext;
        this.items = items;
        this.layoutResId = R.layout.fab_popup_menu_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        android.view.LayoutInflater layoutInflater = android.view.LayoutInflater.from(this.context);

        View view = convertView;
        MenuItemHolder itemHolder;
        // A recycled view is reused only when its tag is a MenuItemHolder. When convertView is
        // null or carries another tag, a new row is inflated with attachToRoot false, so that the
        // list attaches it itself.
        if (view == null || !(view.getTag() instanceof MenuItemHolder)) {
            view = layoutInflater.inflate(this.layoutResId, parent, false);
            itemHolder = new MenuItemHolder(view);
            view.setTag(itemHolder);
        } else {
            itemHolder = (MenuItemHolder) view.getTag();
        }

        LabeledCount item = this.items.get(position);
        itemHolder.title.setText(item.label);
        // rank is used as a string resource id, and that string becomes the icon glyph. rank must
        // therefore name a valid string resource, or getString throws.
        itemHolder.icon.setText(this.context.getString(item.rank));
        return view;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }


    /**
     * Caches the title and icon views of one row; the casts throw if the layout's views have other
     * types.
     */
    public final class MenuItemHolder {
        public final TextView title;
        public final IcomoonIcon icon;

        public MenuItemHolder(View itemView) {
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.icon = (IcomoonIcon) itemView.findViewById(R.id.icon);
        }
    }
}
