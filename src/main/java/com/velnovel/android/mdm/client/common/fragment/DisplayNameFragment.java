package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.DisplayNameListener;

import java.util.ArrayList;

/**
 * The second step of joining a shared plan: the name this user goes by in the found group. A name
 * that another member of the group (ARG_STRING_LIST) already has is refused.
 */
public class DisplayNameFragment extends Fragment {

    public EditText nameView;

    public static DisplayNameFragment newInstance() {
        return new DisplayNameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_display_name, container, false);
        nameView = view.findViewById(R.id.display_name);
        view.findViewById(R.id.display_name_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameView.getText().toString().trim();
                ArrayList<String> taken = getArguments() != null ? getArguments().getStringArrayList("ARG_STRING_LIST") : null;
                if (name.isEmpty()) {
                    nameView.setError(getString(R.string.SharePlan_Join_NameMissing));
                } else if (taken != null && taken.contains(name)) {
                    nameView.setError(getString(R.string.SharePlan_Join_NameTaken));
                } else {
                    ((DisplayNameListener) requireActivity()).setDisplayNameAndJoin(name);
                }
            }
        });
        return view;
    }
}
