package com.velnovel.android.mdm.client.common.c;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.WifiAlignmentListener;

/**
 * The Wi-Fi alignment choice: align with the calendar or with the mobile plan.
 */
public class WifiAlignmentChoiceFragment extends Fragment
{
   public RadioButton calendarButton;
   public RadioButton mobileButton;
   private WifiAlignmentListener listener;

   public final void setListener(WifiAlignmentListener listener)
   {
      this.listener = listener;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_wifi_alignment, container, false);
      calendarButton = view.findViewById(R.id.wifi_alignment_calendar);
      mobileButton = view.findViewById(R.id.wifi_alignment_mobile);
      mobileButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
         @Override
         public void onCheckedChanged(CompoundButton button, boolean mobile)
         {
            // Only a user's tap is reported (on either radio: a tap on the calendar radio unchecks
            // the mobile one); the screen sets the stored choice without a report.
            if ((button.isPressed() || calendarButton.isPressed()) && listener != null)
            {
               listener.onAlignmentChosen(mobile);
            }
         }
      });
      return view;
   }
}
