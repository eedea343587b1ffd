package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.TimerListener;

/**
 * Shows the timer's time with start/pause and stop buttons.
 */
public class TimerFragment extends Fragment
{
   private static final String ZERO_TIME = "00:00:000";

   private TextView timeView;
   private Button toggleButton;
   private boolean timerOn;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_timer, container, false);
      timeView = view.findViewById(R.id.timer_time);
      toggleButton = view.findViewById(R.id.timer_toggle);
      timeView.setText(ZERO_TIME);
      toggleButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            timerOn = !timerOn;
            toggleButton.setText(timerOn ? R.string.Timer_Pause : R.string.Timer_Start);
            ((TimerListener) requireActivity()).onTimerToggled(timerOn);
         }
      });
      view.findViewById(R.id.timer_stop).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            timerOn = false;
            toggleButton.setText(R.string.Timer_Start);
            ((TimerListener) requireActivity()).onStopRequested();
            timeView.setText(ZERO_TIME);
         }
      });
      return view;
   }

   public final void setDisplayTime(String displayTime)
   {
      if (timeView != null)
      {
         timeView.setText(displayTime);
      }
   }
}
