/*
 * Click listener that shares a group's PIN, upper-cased, through ViewUtils using the clicked
 * view's context.
 */
package app.dataplan.ui;

import android.view.View;

import java.util.Locale;

import app.utils.ViewUtils;

import com.velnovel.android.mdm.service.entities.VelraNexGroup;

public final class GroupPinClickListener implements View.OnClickListener {

    public final VelraNexGroup velraNexGroup;


    public GroupPinClickListener(final VelraNexGroup velraNexGroup) {
        this.velraNexGroup = velraNexGroup;
    }


    @Override
    public final void onClick(View v) {
        // Locale.ROOT keeps the upper-casing the same whatever the device locale is.
        final String groupPin = velraNexGroup.getGroupPin().toUpperCase(Locale.ROOT);
        ViewUtils.shareGroupPin(v.getContext(), groupPin);
    }
}
