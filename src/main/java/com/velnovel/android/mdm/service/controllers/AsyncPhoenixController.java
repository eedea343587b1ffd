/*
 * Single entry point through which clients ask the usage engine for work and receive its results.
 * Usage queries start background task objects that hold the current listener. Plan and group
 * requests are wrapped in a VelraNexRequest carrying the plan callback and handed to the engine's
 * plan controller, cast to VelraNexController. Engine notifications are posted as numbered
 * ActionTasks to a main-looper Handler. Listener and callback fields are set through setters, and
 * most request methods do nothing while the matching one is null. The constructor registers the
 * instance with the engine's controller registry, and registerWithEngine repeats this.
 */
package com.velnovel.android.mdm.service.controllers;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.velnovel.android.mdm.service.entities.AppPermission;
import com.velnovel.android.mdm.service.entities.IntervalTypeEnum;
import com.velnovel.android.mdm.service.entities.MdmDate;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.ServerResponseCodeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexDevice;
import com.velnovel.android.mdm.service.entities.VelraNexGroup;
import com.velnovel.android.mdm.service.entities.VelraNexPinRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexPlanConfig;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;

import app.mobile.usage.core.service.api.AsyncController;
import app.mobile.usage.core.service.api.DataStorage;
import app.mobile.usage.core.service.api.VelraNexCallback;
import app.mobile.usage.core.service.api.UsageListener;
import app.mobile.usage.core.service.data.LocalDataStorage;
import app.mobile.usage.core.service.data.UsageDataSource;
import app.mobile.usage.core.service.engine.Engine;
import app.mobile.usage.core.service.engine.controllers.PlanController;
import app.mobile.usage.core.service.engine.impl.velranex.VelraNexController;
import app.mobile.usage.core.service.engine.monitors.network.NetworkContextMonitor;
import app.mobile.usage.core.service.engine.types.ComponentType;
import app.mobile.usage.core.service.requests.VelraNexRequest;
import app.mobile.usage.core.service.tasks.DeviceUsageTask;
import app.mobile.usage.core.service.tasks.GroupUsageTask;
import app.mobile.usage.core.service.tasks.IntervalUsageTask;
import app.mobile.usage.core.service.tasks.PlanUsageTask;
import app.mobile.usage.core.service.tasks.VelraNexCallbackTask;
import app.mobile.usage.core.service.tasks.UsageListenerTask;
import app.mobile.usage.core.service.tasks.UsageTask;
import app.mobile.usage.core.service.util.Logger;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AsyncPhoenixController implements AsyncController
{
   /**
    * Runs one listener call on the main thread, chosen by code. Code 1 is stats changed and 2 is
    * progress with intArg. Codes 3, 4 and 5 are started, completed and cancelled. Codes 6 and 7
    * are server response and server error with responseCode, and other codes do nothing. The
    * listener is read when the task runs, so one cleared after posting receives nothing.
    */
   public class ActionTask implements Runnable
   {
      public int action;
      /**
       * Used only by code 2; responseCode is used only by codes 6 and 7.
       */
      public int intArg;
      public ServerResponseCodeEnum responseCode;

      public ActionTask(int action)
      {
         this.action = action;
      }

      public ActionTask(int action, int intArg)
      {
         this.action = action;
         this.intArg = intArg;
      }

      public ActionTask(int action, ServerResponseCodeEnum serverResponseCode)
      {
         this.action = action;
         this.responseCode = serverResponseCode;
      }


      @Override
      public void run()
      {
         switch (action)
         {
            case 1:
               if (getStatsListener() != null)
               {
                  getStatsListener().onStatsChanged();
               }
               break;
            case 2:
               if (getListener() != null)
               {
                  getListener().onProgress(intArg);
               }
               break;
            case 3:
               if (getListener() != null)
               {
                  getListener().onStarted();
               }
               break;
            case 4:
               if (getListener() != null)
               {
                  getListener().onCompleted();
               }
               break;
            case 5:
               if (getListener() != null)
               {
                  getListener().onCancelled();
               }
               break;
            case 6:
               if (getPlanCallback() != null)
               {
                  getPlanCallback().onServerResponse(responseCode);
               }
               break;
            case 7:
               if (getPlanCallback() != null)
               {
                  getPlanCallback().onServerError(responseCode);
               }
               break;
            default:
               break;
         }
      }
   }

   public static volatile AsyncPhoenixController instance;
   public UsageListener listener;
   public UsageListener.StatsListener statsListener;
   public UsageListener.EventListener eventListener;
   public VelraNexCallback planCallback;

   public final UsageDataSource dataSource;
   public final DataStorage storage;
   public Handler mainHandler;

   public AsyncPhoenixController()
   {
      Engine.getInstance().controllerRegistry.register(this);

      dataSource = new UsageDataSource();
      storage = new LocalDataStorage();
      // Bound to the main looper, so posted ActionTasks reach listeners on the UI thread whichever
      // thread called a notify method.
      mainHandler = new Handler(Looper.getMainLooper());
   }

   /**
    * Synchronized so concurrent first calls through this method create only one instance.
    */
   public static synchronized AsyncPhoenixController getInstance()
   {
      if (instance == null)
      {
         instance = new AsyncPhoenixController();
      }

      return instance;
   }

   @Override
   public void setListener(UsageListener listener)
   {
      this.listener = listener;
   }

   @Override
   public void setStatsListener(UsageListener.StatsListener statsListener)
   {
      this.statsListener = statsListener;
   }

   @Override
   public void setEventListener(UsageListener.EventListener eventListener)
   {
      this.eventListener = eventListener;
   }

   @Override
   public void setPlanCallback(VelraNexCallback planCallback)
   {
      this.planCallback = planCallback;
   }

   /**
    * The request is dropped when no listener is set; otherwise the task receives the listener and
    * dataSource and runs through execute.
    */
   @Override
   public void fetchIntervalUsage(String type, long startDate, long endDate, List<PlanConfig> planConfigs,
                 UsageCategoryEnum usageTypes, UsageFilterEnum usageRaw, boolean isBackground, boolean timeWindow,
                 IntervalTypeEnum interval, int uid, MdmDate mdmDate)
   {
      if (getListener() != null)
      {
         new IntervalUsageTask(type, startDate, endDate, planConfigs, usageTypes, usageRaw,
               isBackground, timeWindow, interval, uid, mdmDate, getListener(),
               dataSource).execute();
      }
   }

   /**
    * Runs the engine query on the calling thread and calls the event listener directly, not
    * through mainHandler; without an event listener the engine is not queried.
    */
   @Override
   public void queryUsage(long lastUpdatedTs, long expiryThreshold)
   {

      if (getEventListener() != null)
      {
         getEventListener().onUsageResult(Engine.getInstance().queryUsage(lastUpdatedTs, expiryThreshold));
      }
   }

   /**
    * permissions and grantResults are parallel arrays, so grantResults needs at least as many
    * entries; permissions unknown to AppPermission are skipped.
    */
   @Override
   public void onPermissionsResult(String[] permissions, int[] grantResults)
   {
      Engine handshake = Engine.getInstance();

      for (int i = 0; i < permissions.length; i++)
      {
         String permission = permissions[i];
         AppPermission appPermission = AppPermission.fromPermissionName(permission);

         if (appPermission == null)
         {
            continue;
         }

         boolean isGranted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
         String.format("handlePermissionStatusChange(%s, %s)", appPermission.getPermissionName(), isGranted);
         // Only ReadPhoneState has an effect: it sends event 2 to the network context monitor,
         // fetched by ComponentType and cast without a check.
         if (appPermission == AppPermission.ReadPhoneState)
         {
            NetworkContextMonitor networkContextMonitor =
                  (NetworkContextMonitor) handshake.getComponent(ComponentType.NetworkContextMonitor);
            networkContextMonitor.handleEvent(2, null);
         }
         // Written for every recognized permission, ReadPhoneState included.
         Logger.log("PermissionsController",
               String.format(Locale.US, "Can't handle permission: %s with status: %s",
                     appPermission.getPermissionName(),
                     (isGranted ? "granted" : "denied")));
      }

   }

   @Override
   public void syncVelraNexUsage(boolean isCurrentDate)
   {
      // Assumes the engine's plan controller is a VelraNexController; any other type throws
      // ClassCastException. If the controller is disabled, nothing happens.
      VelraNexController velraNexPlanController = (VelraNexController) getPlanController();

      if (velraNexPlanController.isEnabled())
      {
         // An expired sync cancels the controller's sync alarm on the engine's alarmScheduler and
         // then resets.
         if (velraNexPlanController.syncState.expired)
         {
            ((Engine) velraNexPlanController.engine).alarmScheduler.cancel(velraNexPlanController.syncAlarm);
            velraNexPlanController.resetSync();
         }
         else
         {
            long spLastUsageSyncTnS = velraNexPlanController.lastUsageSyncTime;
            // Syncs only when a last sync time is recorded and lies no more than one minute after
            // currentTime. With currentTime 1,000,000 ms, a value of 1,050,000 syncs, while 0 or
            // 1,070,000 resets instead.
            if ((spLastUsageSyncTnS != 0)
                  && (spLastUsageSyncTnS <= (velraNexPlanController.currentTime() + TimeUnit.MINUTES.toMillis(1))))
            {
               velraNexPlanController.syncUsage(isCurrentDate);
            }
            else
            {
               velraNexPlanController.resetSync();
            }
         }
      }
   }

   public UsageListener getListener()
   {
      return listener;
   }

   public UsageListener.StatsListener getStatsListener()
   {
      return statsListener;
   }

   public UsageListener.EventListener getEventListener()
   {
      return eventListener;
   }

   public VelraNexCallback getPlanCallback()
   {
      return planCallback;
   }


   /**
    * Read from the engine on every call rather than cached, so a replaced plan controller is
    * picked up.
    */
   public final PlanController getPlanController()
   {
      Engine handshake = Engine.getInstance();
      return handshake.planController;
   }

   /**
    * Notify methods only post a task, so they can be called from a worker thread; the listener
    * call happens later on the main thread.
    */
   @Override
   public void notifyStarted()
   {
      ActionTask task = new ActionTask(3);
      mainHandler.post(task);
   }

   @Override
   public void notifyCompleted()
   {
      ActionTask task = new ActionTask(4);
      mainHandler.post(task);
   }

   @Override
   public void notifyProgress(int percentage)
   {
      // The percentage is passed on without a range check.
      ActionTask task = new ActionTask(2, percentage);
      mainHandler.post(task);
   }

   @Override
   public void notifyCancelled()
   {
      ActionTask task = new ActionTask(5);
      mainHandler.post(task);
   }

   @Override
   public void startUsageListenerTask()
   {
      if (getListener() != null)
      {
         // The task keeps the listener passed here, so a later setListener does not redirect it.
         new UsageListenerTask(getListener()).execute();
      }
   }

   @Override
   public void startVelraNexCallbackTask()
   {
      if (getPlanCallback() != null)
      {
         new VelraNexCallbackTask(getPlanCallback()).execute();
      }
   }

   /**
    * Each send method below follows one pattern. It skips without a plan callback and wraps the
    * callback in a VelraNexRequest of the matching type with a null first argument. It then casts
    * the plan controller to VelraNexController, which throws ClassCastException for any other
    * controller type.
    */
   @Override
   public void sendCombinedJoinAndRegisterRequest()
   {
      if (getPlanCallback() != null)
      {
         PlanController planController = getPlanController();
         VelraNexRequest responseCallback = new VelraNexRequest(null,
               VelraNexRequestTypeEnum.SendCombinedJoinAndRegisterRequest, getPlanCallback());
         ((VelraNexController) planController).sendCombinedJoinAndRegisterRequest(responseCallback);
      }
   }

   @Override
   public void sendGroupLeaveRequest(String groupId)
   {
      if (getPlanCallback() != null)
      {
         PlanController planController = getPlanController();
         VelraNexRequest responseCallback = new VelraNexRequest(null,
               VelraNexRequestTypeEnum.SendGroupLeaveRequest, getPlanCallback());
         ((VelraNexController) planController).sendGroupLeaveRequest(groupId, responseCallback);
      }
   }

   @Override
   public void sendStatsReportRequest()
   {
      if (getPlanCallback() != null)
      {
         PlanController planController = getPlanController();
         VelraNexRequest responseCallback = new VelraNexRequest(null,
               VelraNexRequestTypeEnum.SendStatsReportRequest, getPlanCallback());
         ((VelraNexController) planController).sendStatsReportRequest(responseCallback);
      }
   }

   @Override
   public void fetchUsage(String usageType, long lastUpdatedTs, long expiryThreshold, List<PlanConfig> planConfigs,
                 UsageCategoryEnum usageCategory, UsageFilterEnum usageFilter)
   {
      if (getListener() != null)
      {
         new UsageTask(usageType, lastUpdatedTs,
               expiryThreshold, planConfigs,
               usageCategory, usageFilter,
               getListener()).execute();
      }
   }

   @Override
   public void fetchPlanUsage(String usageType, List<PlanConfig> planConfigs, UsageCategoryEnum usageCategory)
   {
      if (getListener() != null)
      {
         // Receives the local storage, where fetchIntervalUsage receives dataSource and fetchUsage
         // receives neither.
         new PlanUsageTask(usageType, planConfigs, usageCategory, listener, storage).execute();
      }
   }

   @Override
   public void fetchGroupUsage(String groupId, VelraNexGroup velraNexGroup, long lastUpdatedTs, long expiryTs)
   {
      if (getPlanCallback() != null)
      {
         // Group and device usage tasks report through the plan callback and are given the plan
         // controller itself.
         new GroupUsageTask(groupId, lastUpdatedTs,
               expiryTs, getPlanCallback(),
               velraNexGroup, getPlanController()).execute();
      }
   }

   @Override
   public void fetchDeviceUsage(String groupId, VelraNexDevice velraNexDevice, long lastUpdatedTs, long expiryTs)
   {
      if (getPlanCallback() != null)
      {
         new DeviceUsageTask(groupId, lastUpdatedTs,
               expiryTs, getPlanCallback(),
               velraNexDevice, getPlanController()).execute();
      }
   }

   @Override
   public void sendGroupFetchRequestWithPin(String groupId, String pin)
   {
      if (getPlanCallback() != null)
      {
         PlanController planController = getPlanController();
         VelraNexRequest responseCallback = new VelraNexRequest(null,
               VelraNexRequestTypeEnum.SendGroupFetchRequestWithPin, getPlanCallback());
         ((VelraNexController) planController).sendGroupFetchRequestWithPin(groupId, pin, responseCallback);
      }
   }

   @Override
   public void sendGroupCreateRequest(String groupId)
   {
      if (getPlanCallback() != null)
      {
         PlanController planController = getPlanController();
         VelraNexRequest responseCallback = new VelraNexRequest(null,
               VelraNexRequestTypeEnum.SendGroupCreateRequest, getPlanCallback());
         ((VelraNexController) planController).sendGroupCreateRequest(groupId, responseCallback);
      }
   }

   @Override
   public void sendDeviceDeletionRequest(String groupId, VelraNexDevice joiningDevice)
   {
      if (getPlanCallback() != null)
      {
         PlanController planController = getPlanController();
         VelraNexRequest sendDeviceDeletionRequest = new VelraNexRequest(null,
               VelraNexRequestTypeEnum.SendDeviceDeletionRequest, getPlanCallback());
         // The device goes into the request payload as well as being passed as an argument.
         sendDeviceDeletionRequest.payload.setDevice(joiningDevice);
         ((VelraNexController) planController).sendDeviceDeletionRequest(groupId, joiningDevice, sendDeviceDeletionRequest);
      }
   }

   @Override
   public void sendGroupUpdateRequest(String groupId, String pin, VelraNexPlanConfig velraNexPlanConfig, boolean isTemporary, List<VelraNexDevice> devices)
   {
      if (getPlanCallback() != null)
      {
         PlanController planController = getPlanController();
         VelraNexRequest responseCallback = new VelraNexRequest(null,
               VelraNexRequestTypeEnum.SendGroupUpdateRequest, getPlanCallback());
         ((VelraNexController) planController).sendGroupUpdateRequest(groupId, pin, velraNexPlanConfig, isTemporary, devices, responseCallback);
      }
   }

   /**
    * Same as the overload above but with an isSync flag in place of a device list.
    */
   @Override
   public void sendGroupUpdateRequest(String groupId, String pin, VelraNexPlanConfig velraNexPlanConfig, boolean isTemporary, boolean isSync)
   {
      if (getPlanCallback() != null)
      {
         PlanController planController = this.getPlanController();
         VelraNexRequest responseCallback = new VelraNexRequest(null,
               VelraNexRequestTypeEnum.SendGroupUpdateRequest, getPlanCallback());
         ((VelraNexController) planController).sendGroupUpdateRequest(groupId, pin, velraNexPlanConfig, isTemporary, isSync, responseCallback);
      }
   }

   @Override
   public void sendGroupPinUpdateRequest(String groupId, VelraNexPinRequestTypeEnum pinRequestTypeEnum)
   {
      if (getPlanCallback() != null)
      {
         PlanController planController = getPlanController();
         VelraNexRequest responseCallback = new VelraNexRequest(null,
               VelraNexRequestTypeEnum.SendGroupPinUpdateRequest, getPlanCallback());
         ((VelraNexController) planController).sendGroupPinUpdateRequest(groupId, pinRequestTypeEnum, responseCallback);
      }
   }

   @Override
   public void notifyServerError(ServerResponseCodeEnum serverResponseCodeEnum)
   {
      // Code 7 routes to onServerError; notifyServerResponse below uses code 6 for
      // onServerResponse.
      ActionTask task = new ActionTask(7, serverResponseCodeEnum);
      mainHandler.post(task);
   }

   @Override
   public void notifyServerResponse(ServerResponseCodeEnum serverResponseCodeEnum)
   {
      ActionTask task = new ActionTask(6, serverResponseCodeEnum);
      mainHandler.post(task);
   }

   @Override
   public void notifyStatsRefreshed()
   {
      // Refreshed and changed both post code 1, so listeners see the same onStatsChanged call for
      // either.
      ActionTask task = new ActionTask(1);
      mainHandler.post(task);
   }

   @Override
   public void notifyStatsChanged()
   {
      ActionTask task = new ActionTask(1);
      mainHandler.post(task);
   }

   @Override
   public void registerWithEngine()
   {
      // Repeats the registration made by the constructor.
      Engine.getInstance().controllerRegistry.register(this);
   }

}
