/*
 * Inflates settings-style rows: a header row with a title, and generic rows with a title and an
 * optional description. The checkbox and alarm rows are preset variants of the generic row that
 * fetch their strings from resources.
 */
package app.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velnovel.android.mdm.R;

public final class RowViewFactory {

    public static View inflateHeaderRow(Context context, int titleId, LayoutInflater inflater, LinearLayout container) {
        String title = context.getResources().getString(titleId);
        // Passing the container with attachToRoot false gives the row the container's layout
        // params without adding it, so the caller still has to add the returned view.
        View headerView = inflater.inflate(R.layout.row_header, container, false);

        TextView titleView = headerView.findViewById(com.appsflyer.R.id.title);
        titleView.setText(title);
        return headerView;
    }

    public static View inflateRow(String title, String description, int rowLayout, LayoutInflater inflater) {
        // With a null parent the root's layout_ attributes in the XML are not applied; the
        // container the caller adds the view to decides them.
        View mainView = inflater.inflate(rowLayout, null);

        TextView titleView = mainView.findViewById(com.appsflyer.R.id.title);
        titleView.setText(title);

        TextView descView = mainView.findViewById(R.id.description);
        // A null or empty description hides the description view; alarm rows always pass "", so
        // their description is always hidden.
        if (description == null || description.isEmpty()) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(description);
            descView.setVisibility(View.VISIBLE);
        }

        return mainView;
    }

    public static View inflateCheckboxRow(FragmentActivity context, int titleId, int contentId, LayoutInflater inflater) {
        String title = context.getResources().getString(titleId);
        String description = context.getResources().getString(contentId);
        return inflateRow(title, description, R.layout.row_checkbox, inflater);
    }

    public static View inflateAlarmRow(FragmentActivity context, int titleId, LayoutInflater inflater) {
        String title = context.getResources().getString(titleId);
        return inflateRow(title, "", R.layout.row_alarm, inflater);
    }

}
