package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.PinEntryListener;

/**
 * The first step of joining a shared plan: the group's PIN is entered (or filled in from the
 * shared link) and handed to the host screen.
 */
public class PinEntryFragment extends Fragment {

    public EditText pinView;

    public static PinEntryFragment newInstance() {
        return new PinEntryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final PinEntryListener listener = (PinEntryListener) requireActivity();
        View view = inflater.inflate(R.layout.fragment_pin_entry, container, false);
        pinView = view.findViewById(R.id.pin_entry);
        if (!TextUtils.isEmpty(listener.getPreSetPin())) {
            pinView.setText(listener.getPreSetPin());
        }
        view.findViewById(R.id.pin_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinView.getText().toString().trim();
                if (pin.isEmpty()) {
                    listener.showErrorMessage(getString(R.string.OnBoarding_Shared_PinNotRecognized));
                } else {
                    listener.submitPin(pin);
                }
            }
        });
        view.findViewById(R.id.pin_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.showPinHelp();
            }
        });
        return view;
    }
}
