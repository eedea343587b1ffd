/*
 * Fills the persistent store with synthetic apps, app versions and per-hour usage rows.
 * GenerateTask runs on an AsyncTask background thread: it first creates five apps and five
 * versions, kept in the apps and appVersions lists, then walks back one day at a time and calls
 * generateHourly. That method sets a calendar to each bucket's hour and calls addUsage, which
 * builds Usage rows and writes them. addUsage reads appVersions, and its roaming path reads
 * mobileNetwork, so both must be filled before usage is generated. After the background work, the
 * task may send a debug broadcast.
 */
package app.usage2;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.context2.ServiceLocator;
import app.db.upgrade.PersistentStoreManager;
import app.hibernation.Logger;
import app.network.NetworkContextMonitor;

import util.StringUtils;

import com.velnovel.android.mdm.service.engine.MdmBroadcastReceiver;
import com.velnovel.android.mdm.service.entities.App;
import com.velnovel.android.mdm.service.entities.AppMarketTypeEnum;
import com.velnovel.android.mdm.service.entities.AppVersion;
import com.velnovel.android.mdm.service.entities.MobileNetwork;
import com.velnovel.android.mdm.service.entities.PlanModeTypeEnum;
import com.velnovel.android.mdm.service.entities.Usage;
import com.velnovel.android.mdm.service.entities.UsageCategoryEnum;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

// generate usage data for debug
public final class UsageGenerator {
	/**
	 * Inner class, so it needs an enclosing UsageGenerator for its lists and stores; only
	 * params[0] is ever read.
	 */
	public final class GenerateTask extends AsyncTask<GenerationParams, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the main
		 * thread after the background work returns.
		 */
		public boolean sendDebugBroadcast;

		@Override
		public final Void doInBackground(GenerationParams[] params) {
			sendDebugBroadcast = params[0].debugFlag;

			ArrayList apps = UsageGenerator.this.apps;
			ArrayList appVersions = UsageGenerator.this.appVersions;
			int index = 0;

			// generate and write 5 apps
			while (true) {
				// Five iterations, index 0 to 4, giving package names ending 0 to 4 and uids 10022
				// to 10026.
				if (index >= 5) {
					break;
				}
				String displayPrefix = "Plan Reco ";
				String displayName = displayPrefix + index;
				String debugAppPackage = "com.sample.planreco";
				String packageName = debugAppPackage + index;

				App app = new App();
				app.setDisplayName(displayName);
				app.setIsLauncher(false);
				app.setPackageName(packageName);
				app.setUid(index + 10022);
				// The app joins the list before the insert is tried, so it stays there even if
				// create throws.
				apps.add(app);

				try {
					String format = "<--> createApp(%s)";
					Object[] formatArgs = new Object[1];

					// create returns the number of rows written, so exactly 1 is logged as true.
					int result = persistentStore.helper.getAppDao().create(app);
					boolean appCreated = result == 1;

					formatArgs[0] = String.valueOf(appCreated);
					String logMessage = Logger.format(format, formatArgs);
					Logger.debug("PersistentStoreManager", logMessage);
				} catch (SQLException e) {
					String errorFormat = "<--> createApp(error [%s])";
					Object[] errorFormatArgs = new Object[1];

					Throwable throwable = e;
					String message = throwable.getMessage();
					errorFormatArgs[0] = message;
					String logMessage = Logger.format(errorFormat, errorFormatArgs);
					Logger.error("PersistentStoreManager", logMessage);
				}

				++index;
			}

			// generate and write 5 app versions
			int index2 = 0;
			while (true) {
				if (index2 >= 5) {
					break;
				}
				String debugAppName = "Plan Reco ";
				String name = debugAppName + index2;

				AppVersion appVersion = new AppVersion();

				// Version i is paired with the app at position i of the list.
				App app2 = (App)apps.get(index2);
				appVersion.setApp(app2);

				String defaultLocale = "en_US";
				appVersion.setLocale(defaultLocale);

				appVersion.setLocalizedDisplayName(name);

				AppMarketTypeEnum appMarketTypeEnum = AppMarketTypeEnum.SideLoaded;
				appVersion.setMarketType(appMarketTypeEnum);

				String debugVersionString = "2.1.2.";
				String versionString = debugVersionString + index2;
				appVersion.setVersionString(versionString);

				String debugInstallerLocalizedDisplayName = "Automation Store";
				appVersion.setInstallerLocalizedDisplayName(debugInstallerLocalizedDisplayName);

				String debugInstallerPackage = "com.velnovel.automation";
				appVersion.setInstallerPackage(debugInstallerPackage);

				appVersions.add(appVersion);

				// Unlike the app insert, no exception is caught here.
				persistentStore.createAppVersion(appVersion);
				++index2;
			}

			GenerationParams generationParams = params[0];
			int days = generationParams.days;
			Bucket[] buckets = generationParams.buckets;

			// Only the roaming run creates and stores the MobileNetwork that addUsage attaches to
			// roaming rows; otherwise the field keeps its earlier value.
			if (generationParams.roamingMode) {
				mobileNetwork = new MobileNetwork();

				String countryCode = "jp";
				mobileNetwork.setIsoCountryCode(countryCode);

				String mcc = "440";
				mobileNetwork.setMcc(mcc);

				String mnc = "00";
				mobileNetwork.setMnc(mnc);

				mobileNetwork.setIsCdma(false);

				persistentStore.createMobileNetwork(mobileNetwork);

				Date startDate = new Date();
				Calendar instance = Calendar.getInstance();
				instance.setTime(startDate);
				if (!generationParams.includeToday) {
					// Calendar field 6 is DAY_OF_YEAR, so the run starts yesterday instead of
					// today.
					instance.add(6, -1);
				}

				Date time = instance.getTime();
				// For each day
				while (days > 0) {
					// Passing true selects the fixed-size path in generateHourly, which writes
					// both a non-roaming and a roaming set per bucket.
					generateHourly(new Date(time.getTime()), buckets, true);
					instance.add(6, -1);
					time = instance.getTime();
					days--;
				}
			} else {
				Date startDate = new Date();
				long now = startDate.getTime();
				long subtract = TimeUnit.DAYS.toMillis(1L);
				// Example: days 7 gives 604,800,000 ms, so the window starts one week before now.
				long diff = subtract * days;
				long minus = now - diff;

				Date newDate = new Date(minus);
				Calendar instance = Calendar.getInstance();

				instance.setTime(newDate);

				// Field 5 is DAY_OF_MONTH; for windows over 14 days the start moves back to the
				// first of that month. Example: days 20 on the 25th lands on the 5th, then on the
				// 1st.
				if (days > 14) {
					instance.set(5, 1);
				}

				Date time = instance.getTime();
				String log = "UsageStartDate: " + time.toString();
				Logger.debug("DebugHelper", log);

				int count = 0;

				// Steps back from now one day at a time while still after the start. With days up
				// to 14 this runs exactly days times, since now minus days days equals the start
				// and is not after it.
				while (true) {
					boolean after = startDate.after(time);
					if (!after) {
						break;
					}

					// false selects the randomized, non-roaming path.
					generateHourly(new Date(startDate.getTime()), buckets, false);
					startDate.setTime(startDate.getTime() - TimeUnit.DAYS.toMillis(1L));
					Logger.debug("DebugHelper", Integer.toString(count));
					count++;
				}
			}

			return null;
		}

		@Override
		public final void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (sendDebugBroadcast) {
				Context context = planStore.getContext();
				Integer valueOf = Integer.valueOf(18);
				Object value = null;
				// Explicit intent addressed to MdmBroadcastReceiver; debug_cmd_id carries the
				// boxed value 18, and each extra is attached only when its value passes the check
				// above it.
				Intent intent = new Intent("com.velnovel.android.mdm.DEBUG_COMMANDS");
				Class type = MdmBroadcastReceiver.class;
				intent.setClass(context, type);
				String secureCode = "SECURE_CODE_PLACEHOLDER";
				boolean b;
				if (StringUtils.isNotEmpty(secureCode)) {
					intent.putExtra("secure_code", secureCode);
				}

				if (valueOf != null) {
					intent.putExtra("debug_cmd_id", valueOf);
				}

				b = StringUtils.isNotEmpty((String)value);
				if (b) {
					intent.putExtra("sub_task_extra", (String)value);
				}

				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Immutable run settings: number of days, the hourly buckets, whether to broadcast afterwards,
	 * roaming versus randomized mode, and whether the roaming run starts today.
	 */
	public static final class GenerationParams {
		public final int days;
		public final Bucket[] buckets;
		public final boolean debugFlag;
		public final boolean roamingMode;
		public final boolean includeToday;

		public GenerationParams(int days, Bucket[] buckets, boolean debugFlag, boolean roamingMode, boolean includeToday) {
			this.days = days;
			this.buckets = buckets;
			this.debugFlag = debugFlag;
			this.roamingMode = roamingMode;
			this.includeToday = includeToday;
		}
	}

	/**
	 * One hourly profile: size bounds as multiples of 1 MiB and how many records to write at that
	 * hour.
	 */
	public final class Bucket {
		public final int hourOfDay;
		public final double maxFactor;
		public final double minFactor;
		public final int count;

		/**
		 * Argument order (min, max, count, hour) differs from the field order, which matters when
		 * reading the table below.
		 */
		public Bucket(double minFactor, double maxFactor, int count, int hourOfDay) {
			this.minFactor = minFactor;
			this.maxFactor = maxFactor;
			this.count = count;
			this.hourOfDay = hourOfDay;
		}
	}

	/**
	 * The fixed-size path always uses the first entry; the randomized path picks one of the four
	 * uniformly.
	 */
	public static final int[] TIMEZONE_OFFSETS = new int[]{
			-25200,
			-28800,
			-30000,
			-42000
	};

	public MobileNetwork mobileNetwork;

	/**
	 * Twelve default profiles from hour 3 to hour 23; each row reads (min factor, max factor,
	 * count, hour).
	 */
	public final Bucket[] buckets = new Bucket[]{
			new Bucket(0.4, 0.5, 2, 3),  // 0300
			new Bucket(0.9, 1.0, 5, 7),  // 0700
			new Bucket(1.3, 1.4, 12, 10),  // 1000
			new Bucket(1.6, 1.7, 10, 11),  // 1100
			new Bucket(1.9, 2.0, 20, 12),  // 1200
			new Bucket(3.1, 3.2, 22, 13),
			new Bucket(2.0, 2.1, 30, 14),
			new Bucket(3.7, 3.8, 16, 15),   // 1500
			new Bucket(1.5, 1.6, 10, 16),   // 1600
			new Bucket(0.9, 1.0, 7, 17),   // 1700
			new Bucket(0.5, 0.6, 4, 21), // 2100
			new Bucket(0.1, 0.2, 2, 23),   // 2300
	};

	/**
	 * Both lists grow on each run and are never cleared here, so later runs also see earlier runs'
	 * entries.
	 */
	public final ArrayList apps;
	public final ArrayList appVersions;
	public final ServiceLocator planStore;
	public final PersistentStoreManager persistentStore;
	/**
	 * addUsage copies its current radio technology, Wi-Fi network and SIM network into every row,
	 * whatever the row's timestamp.
	 */
	public final NetworkContextMonitor deviceState;

	public UsageGenerator() {
		this.apps = new ArrayList();
		this.appVersions = new ArrayList();
		this.planStore = ServiceLocator.getInstance();
		this.persistentStore = PersistentStoreManager.getInstance();
		this.deviceState = NetworkContextMonitor.Companion.getInstance();
	}

	/**
	 * Resets endDate's day to midnight (fields 12, 13 and 14 are MINUTE, SECOND and MILLISECOND),
	 * then for each bucket moves only the hour. getTime() snapshots each hour, so reusing one
	 * calendar is fine. In the fixed path, bucket (0.9, 1.0, 5, 7) writes 943,718-byte non-roaming
	 * rows and 1,048,576-byte roaming rows at 07:00.
	 */
	public final void generateHourly(Date endDate, Bucket[] buckets, boolean useAppVersions) {
		Calendar instance = Calendar.getInstance();
		instance.setTime(endDate);

		int hourZeroOClock = Calendar.HOUR_OF_DAY;

		instance.set(hourZeroOClock, 0);

		int minuteZeroOClock = 12;

		instance.set(minuteZeroOClock, 0);

		int secondZeroOClock = 13;

		instance.set(secondZeroOClock, 0);

		int millisZeroOClock = 14;

		instance.set(millisZeroOClock, 0);

		for (Bucket bucket : buckets) {
			int currentTimeOClock = Calendar.HOUR_OF_DAY;
			int timeOClock = bucket.hourOfDay;
			instance.set(currentTimeOClock, timeOClock);

			double maxFactor = bucket.maxFactor;
			double minFactor = bucket.minFactor;

			if (useAppVersions) {

				long minBytes = (long)(1048576 * minFactor);

				Date time = instance.getTime();
				int count = bucket.count;

				addUsage(time, count, minBytes, true, false);

				long maxBytes = (long)(1048576 * maxFactor);

				Date time2 = instance.getTime();
				int count2 = bucket.count;

				addUsage(time2, count2, maxBytes, true, true);
			} else {
				double nextDouble = (new Random()).nextDouble();

				// Draws from minFactor up to maxFactor + 1 MiB. Example: bucket (0.4, 0.5) spans
				// 0.4 to 1.5 MiB, because the width is 0.1 + 1.0.
				long wifiBytes = (long)((nextDouble * (maxFactor - minFactor + 1.0) + minFactor) * 1048576);

				Date timeZeroOClock = instance.getTime();
				int count3 = bucket.count;

				addUsage(timeZeroOClock, count3, wifiBytes, false, false);
			}
		}
	}

	/**
	 * Writes count rows, or in the fixed-size path count times the number of versions. Example:
	 * count 5 with 5 versions gives 25 rows per call.
	 */
	public final void addUsage(Date endDate, int count, long bytes, boolean useAppVersions, boolean roamingMode) {
		if (!useAppVersions) {

			// The randomized path scales bytes by a factor in [0, 1) and splits it across count,
			// so count must be positive here. Example: 1,000,000 bytes, factor 0.5, count 4 gives
			// 125,000.
			double value = ((double)bytes) * Math.random();
			bytes = ((long)value) / (long)count;
		}

		for (int index = 0; index < count; index++) {
			if (useAppVersions) {
				// Zero or negative sizes write nothing, although the outer loop still runs.
				if (bytes > 0L) {
					for (AppVersion appVersion : (ArrayList<AppVersion>) appVersions) {
						Usage usageData = new Usage();

						// Each direction gets half, truncated: 943,718 becomes 471,859 in and
						// 471,859 out.
						long halfBytes = (long)(0.5 * (double)bytes);

						usageData.addIngressUsage(halfBytes);

						usageData.addEgressUsage(halfBytes);

						usageData.setUsageTimestamp(endDate);

						usageData.setRadioAccessTechnology(deviceState.contextState.rat);

						usageData.setWifiNetwork(deviceState.wifiNetwork);

						usageData.setUsageCategory(UsageCategoryEnum.Data);
						int[] timeZoneOffsets = TIMEZONE_OFFSETS;

						int firstOffset = timeZoneOffsets[0];

						usageData.setTimeZoneOffset(firstOffset);

						usageData.setAppVersion(appVersion);

						if (roamingMode) {
							PlanModeTypeEnum planModeTypeEnum = PlanModeTypeEnum.Roaming;
							boolean b = true;
							// Roaming rows take the roaming plan with true and the network made in
							// the roaming branch; other rows take the mobile plan and the current
							// SIM network.
							usageData.setPlanConfig(planStore.getPlanConfig(planModeTypeEnum, b));
							usageData.setMobileNetwork(mobileNetwork);
						} else {
							PlanModeTypeEnum planModeTypeEnum = PlanModeTypeEnum.Mobile;
							boolean b = false;

							usageData.setPlanConfig(planStore.getPlanConfig(planModeTypeEnum, b));
							usageData.setMobileNetwork(deviceState.getSimMobileNetwork());
						}

						persistentStore.createUsage(usageData);
					}
				}
			} else {
				UsageCategoryEnum usageCategoryEnum;

				Usage usageData = new Usage();

				double random = Math.random();

				double ingressBytesDouble = random * ((double)bytes);
				long ingressBytesLong = (long)ingressBytesDouble;
				// The same random value splits bytes between directions, and each side is
				// multiplied by 20. Example: 1,000 bytes at 0.25 gives 5,000 in and 15,000 out.
				long incomingBytesWithMultiplier = ingressBytesLong * 20L;

				usageData.addIngressUsage(incomingBytesWithMultiplier);

				double difference = (1 - random);
				double outgoingBytesDouble = difference * ((double)bytes);
				long outgoingBytesLong = (long)outgoingBytesDouble;
				long outgoingBytesWithMultiplier = outgoingBytesLong * 20L;

				usageData.addEgressUsage(outgoingBytesWithMultiplier);

				usageData.setUsageTimestamp(endDate);

				usageData.setRadioAccessTechnology(deviceState.contextState.rat);

				usageData.setWifiNetwork(deviceState.wifiNetwork);

				usageCategoryEnum = UsageCategoryEnum.Data;
				usageData.setUsageCategory(usageCategoryEnum);

				int[] timeZoneOffsets = TIMEZONE_OFFSETS;
				int nextTimeZoneIndex = (new Random()).nextInt(4);
				int nextTimeZoneOffset = timeZoneOffsets[nextTimeZoneIndex];

				usageData.setTimeZoneOffset(nextTimeZoneOffset);

				ArrayList appVersions = this.appVersions;
				int lastAppVersionIndex = (appVersions.size() - 1);
				// Picks any stored version uniformly; an empty list makes nextInt(0) throw
				// IllegalArgumentException.
				int nextAppVersionIndex = (new Random()).nextInt(lastAppVersionIndex + 1);

				Object appVersionObj = appVersions.get(nextAppVersionIndex);
				AppVersion appVersion = (AppVersion)appVersionObj;

				usageData.setAppVersion(appVersion);

				double nineTenths = 0.9;
				// Reuses the split value, so Wi-Fi plan rows are exactly those whose ingress share
				// is above 90%.
				if (random > nineTenths) {
					PlanModeTypeEnum wifi = PlanModeTypeEnum.Wifi;
					boolean out = false;
					usageData.setPlanConfig(planStore.getPlanConfig(wifi, out));
				} else {
					PlanModeTypeEnum mobile = PlanModeTypeEnum.Mobile;
					boolean out = false;
					usageData.setPlanConfig(planStore.getPlanConfig(mobile, out));
				}

				MobileNetwork currentMobileNetwork = deviceState.getSimMobileNetwork();
				usageData.setMobileNetwork(currentMobileNetwork);

				PersistentStoreManager persistentStore = this.persistentStore;
				persistentStore.createUsage(usageData);
			}
		}
	}
}
