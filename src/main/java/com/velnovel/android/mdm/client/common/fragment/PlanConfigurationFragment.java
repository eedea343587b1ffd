package com.velnovel.android.mdm.client.common.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnovel.android.mdm.R;
import com.velnovel.android.mdm.client.common.activity.BaseActivity;
import com.velnovel.android.mdm.client.common.dialog.DialogType;
import com.velnovel.android.mdm.client.common.interfaces.IUsageSeries;
import com.velnovel.android.mdm.client.common.interfaces.PlanConfigurationListener;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;
import com.velnovel.android.mdm.service.utils.BinaryUnitType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Edits one plan in place: its data limit, its period (the interval labels' order: day, week, 30
 * days, month), its start date and start hour. The activity saves the plan when it is modified and
 * valid.
 */
public class PlanConfigurationFragment extends Fragment
{
   private PlanConfig planConfig;
   private List<IUsageSeries> usageData;
   private boolean modified;
   /** A limit the user typed that is no positive number of MB leaves the plan invalid. */
   private boolean limitValid = true;
   /** Set while the views show the plan, so their listeners don't take it as an edit. */
   private boolean binding;

   private EditText limitView;
   private Button intervalButton;
   private Button startDateButton;
   private Spinner hourSpinner;
   private TextView usageView;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View view = inflater.inflate(R.layout.fragment_plan_configuration, container, false);
      final PlanConfigurationListener listener = (PlanConfigurationListener) requireActivity();
      limitView = view.findViewById(R.id.plan_config_limit);
      intervalButton = view.findViewById(R.id.plan_config_interval);
      startDateButton = view.findViewById(R.id.plan_config_start_date);
      hourSpinner = view.findViewById(R.id.plan_config_hour);
      usageView = view.findViewById(R.id.plan_config_usage);

      limitView.addTextChangedListener(new TextWatcher()
      {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after)
         {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count)
         {
         }

         @Override
         public void afterTextChanged(Editable s)
         {
            if (!binding && planConfig != null)
            {
               long limitMb = parseLimit(s.toString());
               limitValid = limitMb > 0;
               if (limitValid)
               {
                  planConfig.setUsageLimit(limitMb * BinaryUnitType.Mebibyte.getCode());
               }
               modified = true;
            }
         }
      });
      limitView.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
         {
            if (actionId == EditorInfo.IME_ACTION_DONE && !limitValid)
            {
               ((BaseActivity) requireActivity()).showDialogOfType(DialogType.PlanValidationDialog);
               return true;
            }
            return false;
         }
      });
      intervalButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            if (planConfig != null)
            {
               listener.onIntervalPicked(getIntervalIndex());
            }
         }
      });
      startDateButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            if (planConfig != null)
            {
               // An unconfigured plan asks for its start date; a configured one shows it.
               listener.onPlanDateSelected(planConfig.getStartDate(), !planConfig.getIsConfigured());
            }
         }
      });
      // Entry i is hour i + 1, as getHourLabels builds them; the activity wraps 24 to 0.
      hourSpinner.setAdapter(new ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, listener.getHourLabels()));
      hourSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
         {
            if (!binding && planConfig != null && (position + 1) % 24 != getStartCalendar().get(Calendar.HOUR_OF_DAY))
            {
               listener.onHourSelected(position + 1);
            }
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent)
         {
         }
      });
      view.findViewById(R.id.plan_config_clear).setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            listener.onClearPlanRequested();
         }
      });
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      bind();
   }

   public final boolean isValid()
   {
      return limitValid;
   }

   public final boolean isModified()
   {
      return modified;
   }

   public final void setModified(boolean modified)
   {
      this.modified = modified;
   }

   /** Moves the plan's start to the given day, keeping its start hour. */
   public final void setDate(Calendar date)
   {
      Calendar start = getStartCalendar();
      start.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
      setStartDate(start.getTime());
   }

   /** Moves the plan's start to the given hour (0-23) of its start day. */
   public final void setHour(int hour)
   {
      Calendar start = getStartCalendar();
      start.set(Calendar.HOUR_OF_DAY, hour);
      start.set(Calendar.MINUTE, 0);
      start.set(Calendar.SECOND, 0);
      start.set(Calendar.MILLISECOND, 0);
      setStartDate(start.getTime());
   }

   /** The plan starts at start; a plan that does not recur then lasts the whole hours up to end. */
   public final void setBoundaries(Date start, long end)
   {
      if (planConfig != null && !planConfig.getIsRecurring())
      {
         planConfig.setIntervalType(IntervalTypeEnum.Hourly);
         planConfig.setIntervalCount((int) Math.max(1, (end - start.getTime()) / (1000 * 60 * 60)));
      }
      setStartDate(start);
   }

   /** Sets the plan's period from the interval labels' index: day, week, 30 days, month. */
   public final void setInterval(int interval)
   {
      if (planConfig == null)
      {
         return;
      }
      switch (interval)
      {
         case 0:
            planConfig.setIntervalType(IntervalTypeEnum.Daily);
            planConfig.setIntervalCount(1);
            break;
         case 1:
            planConfig.setIntervalType(IntervalTypeEnum.Weekly);
            planConfig.setIntervalCount(1);
            break;
         case 2:
            planConfig.setIntervalType(IntervalTypeEnum.Daily);
            planConfig.setIntervalCount(30);
            break;
         default:
            planConfig.setIntervalType(IntervalTypeEnum.Monthly);
            planConfig.setIntervalCount(1);
            break;
      }
      planConfig.setIsRecurring(true);
      modified = true;
      bind();
   }

   /** Drops the edits: the plan is no longer edited here. */
   public final void reset()
   {
      planConfig = null;
      modified = false;
      limitValid = true;
   }

   public final void setUsageData(List<IUsageSeries> usageData)
   {
      this.usageData = usageData;
      bind();
   }

   public final void setPlanConfig(PlanConfig planConfig)
   {
      this.planConfig = planConfig;
      bind();
   }

   private void setStartDate(Date start)
   {
      if (planConfig != null)
      {
         planConfig.setStartDate(start);
         modified = true;
         bind();
      }
   }

   private Calendar getStartCalendar()
   {
      Calendar start = Calendar.getInstance();
      if (planConfig != null && planConfig.getStartDate() != null)
      {
         start.setTime(planConfig.getStartDate());
      }
      return start;
   }

   private int getIntervalIndex()
   {
      switch (planConfig.getIntervalType())
      {
         case Daily:
            return planConfig.getIntervalCount() == 30 ? 2 : 0;
         case Weekly:
            return 1;
         default:
            return 3;
      }
   }

   private static long parseLimit(String text)
   {
      try
      {
         return Long.parseLong(text.trim());
      }
      catch (NumberFormatException e)
      {
         return -1;
      }
   }

   /** Shows the plan and its usage; the limit the user is typing stays as typed. */
   private void bind()
   {
      if (limitView == null || planConfig == null)
      {
         return;
      }
      binding = true;
      PlanConfigurationListener listener = (PlanConfigurationListener) requireActivity();
      if (limitValid)
      {
         long limit = planConfig.getUsageLimit();
         String text = limit > 0 ? String.valueOf(limit / BinaryUnitType.Mebibyte.getCode()) : "";
         if (!text.equals(limitView.getText().toString()))
         {
            limitView.setText(text);
         }
      }
      intervalButton.setText(listener.getIntervalLabels()[getIntervalIndex()]);
      startDateButton.setText(DateFormat.getDateFormat(requireContext()).format(getStartCalendar().getTime()));
      hourSpinner.setSelection((getStartCalendar().get(Calendar.HOUR_OF_DAY) + 23) % 24);
      long used = 0;
      if (usageData != null)
      {
         for (IUsageSeries series : usageData)
         {
            used += series.getTotalUsage(UsageFilterEnum.NonZeroRatedOnly);
         }
      }
      usageView.setText(getString(R.string.PlanConfigScreen_UsedThisPeriod, BinaryUnitType.byteCountToString(requireContext(), used)));
      binding = false;
   }
}
