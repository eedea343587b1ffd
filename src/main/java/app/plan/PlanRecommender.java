package app.plan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.velnovel.android.mdm.common.sdk.entities.AvailablePlan;
import com.velnovel.android.mdm.common.sdk.entities.AvailableRegion;
import com.velnovel.android.mdm.common.sdk.entities.PlanCostCalculation;
import com.velnovel.android.mdm.common.sdk.entities.PlanMatcherRequestTypeEnum;
import com.velnovel.android.mdm.common.sdk.entities.PlanMatcherResponse;
import com.velnovel.android.mdm.common.sdk.entities.RecommendedPlanFilter;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.Plan;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.PlanDetailsRequest;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.PlanDetailsResponse;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.PlansRequest;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.PlansResponse;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.Region;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.RegionsRequest;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.RegionsResponse;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.Usage;
import com.velnovel.android.mdm.common.sdk.entities.planRecommender.UsageBucket;
import com.velnovel.android.mdm.service.entities.PlanConfig;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;
import com.velnovel.android.mdm.service.entities.UsageFilterEnum;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;

/**
 * The plan matcher's engine. It fetches the regions and plans of the user's country from the plan
 * recommender server, prices every plan for the user's stored usage, orders the plans cheapest
 * first and answers the plan matcher's queries. The current schema keeps no plan tables, so the
 * fetched regions and plans live in memory.
 */
public final class PlanRecommender
{
   private static final String TAG = "PlanRecommender";

   /** The recommender server's base URL, a setting in mdm_preferences. */
   public static final String BASE_URL_SETTING = "plan_recommender.base.url";

   /** Usage of this many past days is averaged into one 30-day cycle. */
   private static final int USAGE_DAYS = 30;

   private static PlanRecommender instance;

   /** Where the engine hands its answers: the plan matcher's screens. */
   public interface Listener
   {
      void onPlanMatcherResponse(PlanMatcherResponse response);

      void onFetchedRecommendedPlansInRange(List<AvailablePlan> plans);
   }

   private final Gson gson = new Gson();
   private final ExecutorService worker = Executors.newSingleThreadExecutor();
   private final Handler mainHandler = new Handler(Looper.getMainLooper());

   private List<AvailableRegion> regions;
   private AvailableRegion defaultRegion;
   private final List<AvailablePlan> plans = new ArrayList<AvailablePlan>();
   private volatile boolean priceUpdateReady;
   private volatile boolean planOrderingReady;
   private Listener readyListener;

   public static synchronized PlanRecommender getInstance()
   {
      if (instance == null)
      {
         instance = new PlanRecommender();
      }
      return instance;
   }

   private static String baseUrl(Context context)
   {
      return context.getSharedPreferences("mdm_preferences", Context.MODE_PRIVATE).getString(BASE_URL_SETTING, null);
   }

   /** Recommendations can be had once a recommender server is set. */
   public boolean isAvailable(Context context)
   {
      return baseUrl(context) != null;
   }

   /** The regions of the country, fetched once; empty when the server can't be reached. */
   public List<AvailableRegion> fetchAvailableRegions(Context context, String countryIso)
   {
      synchronized (this)
      {
         if (regions != null)
         {
            return regions;
         }
      }
      RegionsRequest request = new RegionsRequest();
      request.setCountryIso(countryIso);
      RegionsResponse response = callOnWorker(context, "regions", request, RegionsResponse.class);
      if (response == null || response.getAvailableRegions() == null)
      {
         return new ArrayList<AvailableRegion>();
      }
      synchronized (this)
      {
         if (regions != null)
         {
            return regions;
         }
         regions = new ArrayList<AvailableRegion>();
         for (Region region : response.getAvailableRegions())
         {
            AvailableRegion availableRegion = new AvailableRegion(region);
            regions.add(availableRegion);
            if (region.getCode().equals(response.getDefaultRegion()))
            {
               defaultRegion = availableRegion;
            }
         }
      }
      return regions;
   }

   public synchronized AvailableRegion getDefaultRegion()
   {
      return defaultRegion;
   }

   /**
    * Fetches the plans of the region in the background, prices and orders them, and answers the
    * listener on the main thread with a SendPlansRequest response.
    */
   public void asyncFetchPlans(final Context context, final String countryIso, final String region, final Listener listener)
   {
      priceUpdateReady = false;
      planOrderingReady = false;
      worker.execute(new Runnable()
      {
         @Override
         public void run()
         {
            boolean ok = fetchPlans(context, countryIso, region);
            if (ok)
            {
               updatePrices();
               updateOrder();
            }
            respond(listener, PlanMatcherRequestTypeEnum.SendPlansRequest, ok);
         }
      });
   }

   /** Orders the plans again (the user's cost changed) and answers with UpdatePlanOrderRequest. */
   public void asyncUpdatePlanOrder(final Listener listener)
   {
      planOrderingReady = false;
      worker.execute(new Runnable()
      {
         @Override
         public void run()
         {
            updatePrices();
            updateOrder();
            respond(listener, PlanMatcherRequestTypeEnum.UpdatePlanOrderRequest, true);
         }
      });
   }

   public boolean isPriceUpdateReady()
   {
      return priceUpdateReady;
   }

   public boolean isPlanOrderingReady()
   {
      return planOrderingReady;
   }

   /** The listener hears once prices and ordering are both ready (at once if they are). */
   public void registerReadyListener(Listener listener)
   {
      synchronized (this)
      {
         readyListener = listener;
      }
      if (priceUpdateReady && planOrderingReady)
      {
         notifyReady();
      }
   }

   /** All plans of the region, whatever the filter. */
   public synchronized int getAvailablePlanCount()
   {
      return plans.size();
   }

   /** The carriers of the region's plans, each once, in alphabetical order. */
   public synchronized List<String> getDistinctCarrierNames()
   {
      TreeSet<String> names = new TreeSet<String>();
      for (AvailablePlan plan : plans)
      {
         names.add(plan.getCarrierName());
      }
      return new ArrayList<String>(names);
   }

   /** The plans that pass the filter, in their order; validOnly leaves out plans not priced. */
   public synchronized List<AvailablePlan> getRecommendedPlans(boolean validOnly, RecommendedPlanFilter filter)
   {
      return getRecommendedPlansInRange(1, Integer.MAX_VALUE, true, validOnly, filter);
   }

   /** The plans whose order lies in [fromOrder, toOrder]; withoutDetails leaves out the plan body. */
   public synchronized List<AvailablePlan> getRecommendedPlansInRange(int fromOrder, int toOrder, boolean withoutDetails, boolean validOnly, RecommendedPlanFilter filter)
   {
      List<AvailablePlan> result = new ArrayList<AvailablePlan>();
      for (AvailablePlan plan : plans)
      {
         if (plan.getOrder() < fromOrder || plan.getOrder() > toOrder || (validOnly && !plan.getIsValid()))
         {
            continue;
         }
         if (filter != null && (plan.getDeviceCount() > filter.getMaxLines() || filter.getCarriers().contains(plan.getCarrierName())))
         {
            continue;
         }
         AvailablePlan copy = copyOf(plan);
         if (withoutDetails)
         {
            copy.setPlan(null);
         }
         result.add(copy);
      }
      return result;
   }

   /** Fetches the plans in range in the background and hands them to the listener. */
   public void asyncFetchRecommendedPlansInRange(final int fromOrder, final int toOrder, final boolean withoutDetails, final boolean validOnly, final RecommendedPlanFilter filter, final Listener listener)
   {
      worker.execute(new Runnable()
      {
         @Override
         public void run()
         {
            final List<AvailablePlan> result = getRecommendedPlansInRange(fromOrder, toOrder, withoutDetails, validOnly, filter);
            mainHandler.post(new Runnable()
            {
               @Override
               public void run()
               {
                  listener.onFetchedRecommendedPlansInRange(result);
               }
            });
         }
      });
   }

   /** The order the user has now seen becomes each plan's last order. */
   public synchronized void updateLastSeenOrder()
   {
      for (AvailablePlan plan : plans)
      {
         plan.setLastOrder(plan.getOrder());
      }
   }

   private boolean fetchPlans(Context context, String countryIso, String region)
   {
      PlansRequest plansRequest = new PlansRequest();
      plansRequest.setCountryIso(countryIso);
      plansRequest.setRegion(region);
      PlansResponse plansResponse = call(context, "plans", plansRequest, PlansResponse.class);
      if (plansResponse == null || plansResponse.getPlanIds() == null)
      {
         return false;
      }
      List<AvailablePlan> fetched = new ArrayList<AvailablePlan>();
      if (!plansResponse.getPlanIds().isEmpty())
      {
         PlanDetailsRequest detailsRequest = new PlanDetailsRequest();
         StringBuilder ids = new StringBuilder();
         for (String id : plansResponse.getPlanIds())
         {
            ids.append(ids.length() == 0 ? "" : ",").append(id);
         }
         detailsRequest.setPlanIds(ids.toString());
         PlanDetailsResponse details = call(context, "plan_details", detailsRequest, PlanDetailsResponse.class);
         if (details == null || details.getPlans() == null)
         {
            return false;
         }
         int id = 1;
         for (Map.Entry<String, String> entry : details.getPlans().entrySet())
         {
            Plan plan = gson.fromJson(entry.getValue(), Plan.class);
            AvailablePlan availablePlan = new AvailablePlan();
            availablePlan.setId(id++);
            availablePlan.setPlanId(entry.getKey());
            availablePlan.setPlan(entry.getValue());
            availablePlan.setCarrierName(plan.getCarrier());
            availablePlan.setCarrierLogo(plan.getCarrierLogo());
            availablePlan.setPlanName(plan.getPlanName());
            availablePlan.setPlanPrice(plan.getFee());
            availablePlan.setDeviceCount(Math.max(1, plan.getDeviceCount()));
            availablePlan.setDataLimit(plan.getData() != null ? plan.getData().getLimit() : 0);
            availablePlan.setVoiceLimit(plan.getVoice() != null ? plan.getVoice().getLimit() : 0);
            availablePlan.setTextLimit(plan.getText() != null ? plan.getText().getLimit() : 0);
            fetched.add(availablePlan);
         }
      }
      synchronized (this)
      {
         plans.clear();
         plans.addAll(fetched);
      }
      return true;
   }

   /**
    * Averages the stored usage of the mobile plan over the last 30 days, or over the days since
    * its first usage when fewer, into one 30-day cycle, stores the averages as the plan matcher's
    * preferences, and prices every plan for them.
    */
   private void updatePrices()
   {
      PersistentStoreManager store = PersistentStoreManager.getInstance();
      List<PlanConfig> planConfigs = PlanController.getInstance().getPlanConfigsByMode(PlanModeTypeEnum.Mobile);
      long end = System.currentTimeMillis();
      long start = end - TimeUnit.DAYS.toMillis(USAGE_DAYS);
      long data = 0;
      long voiceMinutes = 0;
      long texts = 0;
      if (planConfigs != null && !planConfigs.isEmpty())
      {
         data = store.fetchTotalUsage(start, end, UsageCategoryEnum.Data, UsageFilterEnum.NonZeroRatedOnly, planConfigs);
         // Voice is stored in seconds; plans count minutes, each begun minute counted.
         voiceMinutes = (store.fetchTotalUsage(start, end, UsageCategoryEnum.Voice, UsageFilterEnum.NonZeroRatedOnly, planConfigs) + 59) / 60;
         texts = store.fetchTotalUsage(start, end, UsageCategoryEnum.Message, UsageFilterEnum.NonZeroRatedOnly, planConfigs);
         // Fewer days of stored usage are scaled up to the cycle.
         long storedDays = TimeUnit.MILLISECONDS.toDays(end - Math.max(start, store.fetchEarliestUsageDate(planConfigs, UsageCategoryEnum.Data).getTime()) + TimeUnit.HOURS.toMillis(12));
         double toCycle = (double) USAGE_DAYS / Math.max(1, storedDays);
         data = Math.round(data * toCycle);
         voiceMinutes = Math.round(voiceMinutes * toCycle);
         texts = Math.round(texts * toCycle);
      }
      store.updatePersistentContext("average_data_usage", String.valueOf(data));
      store.updatePersistentContext("average_voice_usage", String.valueOf(voiceMinutes));
      store.updatePersistentContext("average_text_usage", String.valueOf(texts));
      synchronized (this)
      {
         for (AvailablePlan availablePlan : plans)
         {
            Plan plan = gson.fromJson(availablePlan.getPlan(), Plan.class);
            PlanCostCalculation calculation = new PlanCostCalculation();
            calculation.setAvailablePlan(availablePlan);
            calculation.setStartDate(start);
            calculation.setEndDate(end);
            calculation.setPrice(plan.getFee());
            calculation.setDataBuffer(availablePlan.getDataLimit(false));
            calculation.setVoiceBuffer(availablePlan.getVoiceLimit(false));
            calculation.setTextBuffer(availablePlan.getTextLimit(false));
            calculation.addDomestic(UsageCategoryEnum.Data, data);
            calculation.addDomestic(UsageCategoryEnum.Voice, voiceMinutes);
            calculation.addDomestic(UsageCategoryEnum.Message, texts);
            calculation.setDataOverageCost(overage(plan.getData(), calculation.getDataBuffer()));
            calculation.setVoiceOverageCost(overage(plan.getVoice(), calculation.getVoiceBuffer()));
            calculation.setTextOverageCost(overage(plan.getText(), calculation.getTextBuffer()));
            calculation.setTimeStamp(end);
            float overage = calculation.getDataOverageCost() + calculation.getVoiceOverageCost() + calculation.getTextOverageCost();
            availablePlan.setCost(calculation.getPrice() + overage);
            // A plan whose usage goes past a limit it has no overage price for can't be had.
            availablePlan.setIsValid(!Float.isInfinite(overage));
         }
      }
      priceUpdateReady = true;
   }

   /**
    * The price of the usage past the limit: each begun bucket of the overage cost. A limit of -1
    * is unlimited; usage past a limit with no overage price costs infinitely much.
    */
   private static float overage(Usage usage, double buffer)
   {
      if (usage == null || usage.getLimit() == -1 || buffer >= 0)
      {
         return 0f;
      }
      UsageBucket bucket = usage.getOverageCost();
      if (bucket == null || bucket.getSize() <= 0)
      {
         return Float.POSITIVE_INFINITY;
      }
      return (float) Math.ceil(-buffer / bucket.getSize()) * bucket.getPrice();
   }

   /** Cheapest first, numbered from 1; a plan is recommended when it costs less than the user's. */
   private void updateOrder()
   {
      float myCost = Float.valueOf(PersistentStoreManager.getInstance().getStringContext("my_plan_cost", "0"));
      synchronized (this)
      {
         Collections.sort(plans, new Comparator<AvailablePlan>()
         {
            @Override
            public int compare(AvailablePlan a, AvailablePlan b)
            {
               return Float.compare(a.getCost(), b.getCost());
            }
         });
         for (int i = 0; i < plans.size(); i++)
         {
            AvailablePlan plan = plans.get(i);
            plan.setOrder(i + 1);
            plan.setIsRecommended(myCost <= 0 || plan.getCost() < myCost);
         }
      }
      planOrderingReady = true;
   }

   private void respond(final Listener listener, PlanMatcherRequestTypeEnum type, boolean ok)
   {
      final PlanMatcherResponse response = new PlanMatcherResponse(type);
      response.setWasSuccessful(ok);
      synchronized (this)
      {
         List<AvailablePlan> copies = new ArrayList<AvailablePlan>();
         for (AvailablePlan plan : plans)
         {
            copies.add(copyOf(plan));
         }
         response.setAvailablePlans(copies);
      }
      mainHandler.post(new Runnable()
      {
         @Override
         public void run()
         {
            if (listener != null)
            {
               listener.onPlanMatcherResponse(response);
            }
         }
      });
      if (priceUpdateReady && planOrderingReady)
      {
         notifyReady();
      }
   }

   private void notifyReady()
   {
      final Listener listener;
      synchronized (this)
      {
         listener = readyListener;
         readyListener = null;
      }
      if (listener != null)
      {
         final PlanMatcherResponse response = new PlanMatcherResponse(PlanMatcherRequestTypeEnum.UpdatePlanPricesRequest);
         response.setWasSuccessful(true);
         mainHandler.post(new Runnable()
         {
            @Override
            public void run()
            {
               listener.onPlanMatcherResponse(response);
            }
         });
      }
   }

   private AvailablePlan copyOf(AvailablePlan plan)
   {
      AvailablePlan copy = new AvailablePlan();
      copy.setId(plan.getId());
      copy.setPlanId(plan.getPlanId());
      copy.setPlan(plan.getPlan());
      copy.setOrder(plan.getOrder());
      copy.setLastOrder(plan.getLastOrder());
      copy.setCost(plan.getCost());
      copy.setDataLimit(plan.getDataLimit(false));
      copy.setVoiceLimit(plan.getVoiceLimit(false));
      copy.setTextLimit(plan.getTextLimit(false));
      copy.setCarrierLogo(plan.getCarrierLogo());
      copy.setCarrierName(plan.getCarrierName());
      copy.setPlanName(plan.getPlanName());
      copy.setPlanPrice(plan.getPlanPrice());
      copy.setDeviceCount(plan.getDeviceCount());
      copy.setIsValid(plan.getIsValid());
      copy.setIsRecommended(plan.getIsRecommended());
      return copy;
   }

   /** A call from the calling thread made on the worker, waited for at most 20 seconds. */
   private <T> T callOnWorker(final Context context, final String path, final Object request, final Class<T> type)
   {
      try
      {
         return worker.submit(new java.util.concurrent.Callable<T>()
         {
            @Override
            public T call()
            {
               return PlanRecommender.this.call(context, path, request, type);
            }
         }).get(20, TimeUnit.SECONDS);
      }
      catch (Exception e)
      {
         Logger.warn(TAG, "Request " + path + " failed: " + e);
         return null;
      }
   }

   /** Posts the request as JSON to the server and reads its JSON answer; null on any failure. */
   private <T> T call(Context context, String path, Object request, Class<T> type)
   {
      String base = baseUrl(context);
      if (base == null)
      {
         return null;
      }
      HttpURLConnection connection = null;
      try
      {
         connection = (HttpURLConnection) new URL(base + path).openConnection();
         connection.setConnectTimeout(10000);
         connection.setReadTimeout(10000);
         connection.setRequestMethod("POST");
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/json");
         OutputStream out = connection.getOutputStream();
         out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
         out.close();
         if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
         {
            Logger.warn(TAG, "Request " + path + " answered " + connection.getResponseCode());
            return null;
         }
         Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
         try
         {
            return gson.fromJson(reader, type);
         }
         finally
         {
            reader.close();
         }
      }
      catch (IOException | RuntimeException e)
      {
         Logger.warn(TAG, "Request " + path + " failed: " + e);
         return null;
      }
      finally
      {
         if (connection != null)
         {
            connection.disconnect();
         }
      }
   }
}
