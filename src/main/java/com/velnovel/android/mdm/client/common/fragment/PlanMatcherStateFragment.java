package com.velnovel.android.mdm.client.common.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.client.common.interfaces.PlanMatcherDataProvider;
import com.velnovel.android.mdm.client.common.interfaces.PlanMatcherListener;

/**
 * One step of the plan matcher; the host tells the steps apart by their state tag.
 */
public abstract class PlanMatcherStateFragment extends Fragment
{
   protected PlanMatcherListener listener;
   protected PlanMatcherDataProvider dataProvider;

   public abstract String getStateTag();

   @Override
   public void onAttach(Context context)
   {
      super.onAttach(context);
      listener = (PlanMatcherListener) context;
      dataProvider = (PlanMatcherDataProvider) context;
   }
}
