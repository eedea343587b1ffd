package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.callback.TermsAcceptedListener;

/**
 * The updated terms with an "I agree" box: the accept button is enabled while the box is checked
 * and hands the acceptance to the host screen (a TermsAcceptedListener).
 */
public class UpdateTermsFragment extends Fragment {

    public View acceptView;
    public CheckBox termsCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_terms, container, false);
        acceptView = view.findViewById(R.id.terms_accept);
        termsCheckBox = view.findViewById(R.id.terms_checkbox);
        acceptView.setEnabled(termsCheckBox.isChecked());
        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                acceptView.setEnabled(checked);
            }
        });
        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TermsAcceptedListener) requireActivity()).onTermsAccepted();
            }
        });
        return view;
    }
}
