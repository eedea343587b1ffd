/*
 * Inflates the debug layout without attaching it to the container and adds no behaviour of its own
 * beyond the base fragment's view-created handling.
 */
package app.dataplan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.velnovel.android.mdm.R;

public class DebugFragment extends BaseSettingsFragment {
    public DebugFragment() {}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.debug, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
