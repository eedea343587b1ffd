package app.dataplan.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

/**
 * Alarms page whose rows live in a vertical root layout.
 */
public class AlarmsSimpleFragment extends AlarmsBaseFragment
{
    public LinearLayout root;

    public final SparseArray<View> cachedViews = new SparseArray<View>();

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // rootView was inflated hidden by AlarmsBaseFragment.
        root = this.rootView.findViewById(R.id.root);

        // the root view is created hidden; show it once the view is set up
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing to do here: initViews runs before rootView exists, so root cannot be looked up yet.
     */
    @Override
    public final void initViews()
    {
    }
}
