/*
 * On click, opens UapGateActivity and passes the class name of the activity hosting the owning
 * fragment under "extra.activity.to.launch". requireActivity() throws if that fragment is no
 * longer attached.
 */
package app.dataplan.ui;

import android.content.Intent;
import android.view.View;

import com.velnovel.android.mdm.client.common.activity.UapGateActivity;

public final class UsageAccessClickListener implements View.OnClickListener {
    public final UsagePermissionFragment owner;

    public UsageAccessClickListener(UsagePermissionFragment fragment) {
        this.owner = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UsagePermissionFragment fragment = this.owner;
        Intent intent = new Intent(fragment.getActivity(), UapGateActivity.class);

        intent.putExtra("extra.activity.to.launch", fragment.requireActivity().getClass().getName());

        fragment.startActivity(intent);
    }
}
