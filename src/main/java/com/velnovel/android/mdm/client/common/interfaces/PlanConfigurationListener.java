package com.velnovel.android.mdm.client.common.interfaces;

import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The plan configuration screen's controls and pickers.
 */
public interface PlanConfigurationListener
{
   void onDateSelected(Calendar date);

   void onHourSelected(int hour);

   void onStartBoundarySelected(Calendar date);

   void onIntervalSelected(int interval);

   String[] getIntervalLabels();

   List<String> getHourLabels();

   void onClearPlanRequested();

   void onPlanDateSelected(Date planDate, boolean isPrompt);

   void onDateSet(Date date);

   void onIntervalPicked(int interval);

   PlanModeTypeEnum getPlanMode();
}
