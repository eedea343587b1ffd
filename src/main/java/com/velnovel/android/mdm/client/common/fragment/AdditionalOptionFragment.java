package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.interfaces.OptionSelectListener;

/**
 * One row of the additional options list; a tap opens the option through the activity.
 */
public class AdditionalOptionFragment extends Fragment
{
   private static final String ARG_OPTION_INDEX = "ARG_OPTION_INDEX";

   /** Titles by option position: set hour, zero-rate app, zero-rated time, rollover, allocation. */
   private static final int[] OPTION_TITLES = {
         R.string.Additional_Option_Set_Hours,
         R.string.SetZeroRatedApps,
         R.string.SetZeroRatedTimeSlots,
         R.string.DataRollover_Title,
         R.string.VelraNex_AdjustAllocation };

   public static AdditionalOptionFragment newInstance(int index)
   {
      AdditionalOptionFragment fragment = new AdditionalOptionFragment();
      Bundle args = new Bundle();
      args.putInt(ARG_OPTION_INDEX, index);
      fragment.setArguments(args);
      return fragment;
   }

   public final int getOptionIndex()
   {
      return requireArguments().getInt(ARG_OPTION_INDEX);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_additional_option, container, false);
      final int index = getOptionIndex();
      ((TextView) view.findViewById(R.id.option_title)).setText(OPTION_TITLES[index]);
      view.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            ((OptionSelectListener) requireActivity()).openOption(index);
         }
      });
      return view;
   }
}
