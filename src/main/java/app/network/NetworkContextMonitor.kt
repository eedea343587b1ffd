/*
 * Tracks the device's SIM, mobile-network and Wi‑Fi context in a shared ConnectivityState. It also
 * keeps last-known MCC, MNC, country and roaming values in the persistent store, and keeps the
 * matching mobile network, subscriber and Wi‑Fi rows in the database. start gets the system
 * services, resets the state, runs the SIM, mobile and Wi‑Fi updates in that order, and creates
 * the receiver. Engine messages later re-run the same updates, and updateAllStates tells listeners
 * when something changed. SIM state must be refreshed before mobile state, because the mobile
 * update reads the SIM's country, MCC and identifier. Likewise, updateWifiState must write the
 * BSSID and SSID before storeWifiNetwork reads them.
 */
package app.network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Message
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.context2.ServiceLocator
import app.db.upgrade.PersistentStoreManager
import app.db.upgrade.SubscriberMapRowMapper
import app.db.upgrade.WifiNetworkRowMapper
import app.hibernation.Logger
import app.monitor.BaseMonitor
import com.velnovel.android.mdm.common.sdk.IntentTypeEnum
import app.usage2.CodeList
import com.lorsatia.appsupport.consent.ConsentStates
import com.j256.ormlite.stmt.SelectArg
import com.velnovel.android.mdm.service.engine.monitor.networkContext.NetworkContextReceiver
import com.velnovel.android.mdm.service.engine.rest.NetworkApi
import com.velnovel.android.mdm.service.entities.AppPermission
import com.velnovel.android.mdm.service.entities.EngineCancellationException
import com.velnovel.android.mdm.service.entities.MobileNetwork
import com.velnovel.android.mdm.service.entities.MobileSubscriber
import com.velnovel.android.mdm.service.entities.RatEnum
import com.velnovel.android.mdm.service.entities.WifiNetwork
import com.velnovel.android.mdm.service.utils.AppPermissionUtils
import app.utils.getConsentStatesBlocking
import com.velnovel.android.mdm.service.MyDataManagerService
import com.velnovel.android.mdm.service.utils.DeviceUtils
import com.velnovel.android.mdm.service.utils.MccCountryTable
import com.velnovel.android.mdm.service.utils.SystemPropertiesReader
import engine.EngineContext
import provider.ForecastUtil
import rest.NetworkApiProvider
import storage.AlertRuleStore
import java.lang.reflect.InvocationTargetException
import java.sql.SQLException

/**
 * Holds one process-wide instance in the companion object. The synchronized update methods, start
 * and the first block of stop all use the monitor's own lock.
 */
class NetworkContextMonitor : BaseMonitor() {

    /**
     * Set in start and nulled in stop; the update methods dereference it with !!, so they need
     * start to have run first.
     */
    var telephonyManager: TelephonyManager? = null

    var wifiManager: WifiManager? = null

    var connectivityManager: ConnectivityManager? = null

    /**
     * The database row for the network's last-known MCC/MNC. It is replaced only when
     * updateMobileState finds a different row while a SIM identifier is set.
     */
    @JvmField
    var mobileNetwork: MobileNetwork? = null

    /**
     * The home-network row for the SIM, set by updateSimState. createMobileSubscriber uses it as
     * the homeNetwork of a new subscriber.
     */
    var simMobileNetwork: MobileNetwork? = null

    /**
     * Either the single stored subscriber loaded by storeMobileSubscriber, or the default created
     * by createMobileSubscriber.
     */
    @JvmField
    var mobileSubscriber: MobileSubscriber? = null

    /**
     * The Wi‑Fi row from the last storeWifiNetwork call, or null when no BSSID was known.
     * storeWifiNetwork compares against it to report a change.
     */
    @JvmField
    var wifiNetwork: WifiNetwork? = null

    /**
     * Non-null only between updateReceiver(true) and the next updateReceiver call.
     */
    var networkReceiver: NetworkContextReceiver? = null

    /**
     * Holds the live SIM, mobile and Wi‑Fi values. It is replaced in start and set to null in
     * stop.
     */
    @JvmField
    var contextState: ConnectivityState? = ConnectivityState()

    val lastKnownCountryIso: String?
        get() {
            // The in-memory value wins. An empty one falls back to the persisted key, which
            // defaults to an empty string.
            var code = contextState!!.lastKnownCountryIso
            if (TextUtils.isEmpty(code)) {
                code = (engineContext as ServiceLocator).persistentStoreManager.getStringContext("last_known_network_country_iso", "")
            }
            return code
        }

    val lastKnownMcc: String?
        get() {
            // When neither memory nor store has a value, this gives "-1". That text fails the
            // isDigitsOnly checks in updateMobileState, so no mobile network row is built from it.
            var code = contextState!!.lastKnownMcc
            if (TextUtils.isEmpty(code)) {
                code = (engineContext as ServiceLocator).persistentStoreManager.getStringContext("last_known_network_mcc", "-1")
            }
            return code
        }

    val lastKnownMnc: String?
        get() {
            // Same fallback as lastKnownMcc, with "-1" returned when nothing is stored.
            var code = contextState!!.lastKnownMnc
            if (TextUtils.isEmpty(code)) {
                code = (engineContext as ServiceLocator).persistentStoreManager.getStringContext("last_known_network_mnc", "-1")
            }
            return code
        }

    // Checking for this additional case expected on certain CDMA phone types.
    val operatorNumeric: String?
        get() {
            // simOperator is the SIM's MCC followed by its MNC.
            var operatorNumeric: String? = telephonyManager!!.simOperator
            // The SIM value counts as unusable when it is empty, has fewer than five characters,
            // or its first three characters map to no country in MccCountryTable.
            val usccOperatorHandling = (TextUtils.isEmpty(operatorNumeric)
                    || operatorNumeric!!.length < 5
                    || TextUtils.isEmpty(MccCountryTable.findCountryByMccString(operatorNumeric.substring(0, 3))))

            // The system-property fallback applies only to unusable values on CDMA phones; every
            // other case returns simOperator unchanged.
            if (usccOperatorHandling && (telephonyManager!!.phoneType == TelephonyManager.PHONE_TYPE_CDMA)) {
                var systemProperty: Any?
                try {
                    // Reads the named system property through SystemPropertiesReader with a single
                    // String argument.
                    systemProperty = SystemPropertiesReader.getSystemProperty(
                        arrayOf<Class<*>>(String::class.java),
                        arrayOf<Any>("ro.cdma.home.operator.numeric")
                    )
                } catch (ex: ClassNotFoundException) {
                    // Each failure is only logged, and the property is treated as null.
                    Logger.e("Invoker", "Caught a ClassNotFoundException. e: " + ex.message)
                    systemProperty = null
                } catch (ex: NoSuchMethodException) {
                    Logger.e("Invoker", "Caught a NoSuchMethodException. e: " + ex.message)
                    systemProperty = null
                } catch (ex: IllegalAccessException) {
                    Logger.e("Invoker", "Caught an IllegalAccessException. e: " + ex.message)
                    systemProperty = null
                } catch (ex: InvocationTargetException) {
                    Logger.e("Invoker", "Caught an InvocationTargetException. e: " + ex.message)
                    systemProperty = null
                } catch (ex: Exception) {
                    Logger.e("Invoker", "Caught an Exception. e: " + ex.message)
                    systemProperty = null
                }
                // The property replaces the SIM value even when the lookup failed, so in that case
                // the getter returns null rather than the short or unknown SIM string.
                operatorNumeric = systemProperty as String?
            }

            return operatorNumeric
        }

    /**
     * Scans every network, not only the active one. It returns true as soon as one network has the
     * INTERNET capability and the given transport. For example, with Wi‑Fi and cellular both up
     * with internet, both the WIFI and CELLULAR queries return true.
     */
    fun hasNetworkWithTransport(transportType: Int): Boolean {
        for (network in connectivityManager!!.allNetworks) {
            val netCap = connectivityManager!!.getNetworkCapabilities(network)
            if (netCap != null && netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (netCap.hasTransport(transportType)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Codes used: 1 is a full update that notifies only on change, 2 refreshes the SIM, 3 handles
     * a Wi‑Fi network sent by storeWifiNetwork, 4 refreshes mobile state, and 1001 processes the
     * intent taken from the receiver.
     */
    override fun handleEngineMessage(msg: Message) {
        when (msg.what) {
            1 -> updateAllStates(true)
            2 -> updateSimState()
            3 -> {
                // msg.obj must be a WifiNetwork; storeWifiNetwork sends code 3 with the network it
                // built.
                val network = msg.obj as WifiNetwork
                val persistentStoreManager = (engineContext as ServiceLocator).persistentStoreManager
                val states = getConsentStatesBlocking(((engineContext as ServiceLocator).serviceHost as MyDataManagerService).consentManager)
                // Both branches store the network with isPublic false. Only when consent states
                // exist and allow interest-based advertising is the public Wi‑Fi test request also
                // enqueued, with a callback that gets the store, this monitor and the network.
                if (states != null && states.interestBasedAdvertising) {
                    network.isPublic = false
                    storeNetwork(persistentStoreManager, network)
                    // test the network against the public wifi url
                    networkApi!!.getPublicWifiUrlTestResponse().enqueue(PublicWifiTestCallback(persistentStoreManager, this, network))
                } else {
                    network.isPublic = false
                    storeNetwork(persistentStoreManager, network)
                }
                // Mobile state is refreshed after every Wi‑Fi network message, whichever branch
                // ran.
                updateMobileState()
            }
            4 -> updateMobileState()
            1001 -> {
                // The intent must be non-null and carry an action, because both are dereferenced
                // with !! below.
                val receiverIntent = takeReceiverIntent()

                Logger.d(TAG, "processReceiverIntent. intent: $receiverIntent")
                val intentAction = IntentTypeEnum.fromAction(receiverIntent!!.action)
                // Connectivity and RAT changes run updateAllStates(false), which notifies
                // listeners whether or not anything changed. SIM changes only refresh SIM state
                // and notify no one.
                when (intentAction) {
                    IntentTypeEnum.ConnectivityChanged,
                    IntentTypeEnum.RatStateChanged -> updateAllStates(false)
                    IntentTypeEnum.SimStateChanged -> {
                        updateSimState()
                        Logger.d(TAG, "Current ActiveNetworkContextState - $contextState")
                    }
                    else -> Logger.format(TAG, Logger.format("Unexpected intent type: %s", intentAction.name))
                }
            }
        }
    }

    /**
     * Initialization for this monitor. Could start monitor tasks or establish uplink to other engine components.
     */
    @Synchronized
    @Throws(EngineCancellationException::class)
    override fun start(engineContext: EngineContext) {
        // Synchronized on the monitor, so no update method can run in the middle of start.
        super.start(engineContext)

        // The three managers come from the application context that the ServiceLocator provides.
        val sl = engineContext as ServiceLocator
        // initializing connectivity states
        telephonyManager =
            sl.getContext().applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        connectivityManager =
            sl.getContext().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        wifiManager =
            sl.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // A fresh state and null rows mean values from an earlier run are not reused. The
        // lastKnown getters then read the persisted values until new ones are seen.
        contextState = ConnectivityState()
        mobileNetwork = null
        simMobileNetwork = null
        mobileSubscriber = null
        wifiNetwork = null

        // Initial state check and reporting
        updateSimState()
        // Runs after updateSimState so that the SIM country, MCC and identifier it needs are
        // already set. The returned change flags are ignored here, and listeners are not notified
        // during start.
        updateMobileState()
        updateWifiState()

        // register to listen to system wide updates
        updateReceiver(true)
    }

    /**
     * Stops this monitor task. Could destroy monitor tasks or remove uplink to other components.
     */
    override fun stop() {
        // clear connectivity states
        synchronized(this) {
            // Cleared under the same lock the synchronized update methods take. After this,
            // contextState and the managers are null, so no update may run until start is called
            // again.
            wifiNetwork = null
            mobileSubscriber = null
            mobileNetwork = null
            simMobileNetwork = null
            contextState = null
            wifiManager = null
            connectivityManager = null
            telephonyManager = null

            // unregister to receive system updates
            updateReceiver(false)
        }

        // super.stop runs after the monitor lock is released.
        super.stop()

        // Uses the same class lock as getInstance, so the next getInstance call builds a fresh
        // monitor.
        synchronized(NetworkContextMonitor::class.java) {
            instance = null
        }
    }

    /**
     * Decides whether to reuse, reset or create the stored subscriber, based on how many real SIM
     * subscribers are in the database.
     */
    fun storeMobileSubscriber() {
        Logger.d(TAG, "storeMobileSubscriber")
        val persistentStoreManager = (engineContext as ServiceLocator).persistentStoreManager

        // the row mapper flags whether a virtual sim subscriber was found
        val virtualSimSubscribers = BooleanArray(1)
        var realSimSubscriberCount = 0
        try {
            // Counts every subscriber row joined to its network's MCC and MNC; the count is the
            // size of the mapped result list.
            realSimSubscriberCount = persistentStoreManager.helper.getMobileSubscriberDao()
                .queryRaw(
                    "SELECT mcc, mnc, ms.hashed_imsi FROM mobile_subscriber ms LEFT JOIN mobile_network mn ON ms.mobile_network_id = mn.id",
                    SubscriberMapRowMapper(persistentStoreManager, virtualSimSubscribers)
                ).results.size
            // At most one row is removed from the count, however many virtual SIM rows the mapper
            // saw. For example, two rows with one virtual gives a count of 1.
            if (virtualSimSubscribers[0]) {
                --realSimSubscriberCount
            }
        } catch (e: SQLException) {
            // On a query error the count stays 0, so the default-subscriber branch below runs.
            Logger.e("PersistentStoreManager", Logger.format("<--> fetchRealMobileSubscriberCount(error [%s])", e.message))
        }

        // Exactly one real subscriber: the first stored subscriber becomes mobileSubscriber and
        // nothing is deleted.
        if (realSimSubscriberCount == 1) {
            var subscribers: List<MobileSubscriber> = ArrayList()
            try {
                subscribers = persistentStoreManager.helper.getMobileSubscriberDao().queryForAll()
                Logger.d("PersistentStoreManager", Logger.format("<--> fetchAllMobileSubscribers(=> [%d])", subscribers.size))
            } catch (e: SQLException) {
                Logger.e("PersistentStoreManager", Logger.format("<--> fetchAllMobileSubscribers(error [%s])", e.message))
            }
            mobileSubscriber = subscribers[0]
            // eu_roaming_enabled is written only while unset. It becomes "true" when the cached
            // eu_roaming_state text equals ServiceLocator's current EU roaming state, otherwise
            // "false".
            val cachedEuState = persistentStoreManager.getStringContext("eu_roaming_state", "")
            val euEnabledProvided = persistentStoreManager.getStringContext("eu_roaming_enabled", "")
            if (euEnabledProvided.isEmpty()) {
                persistentStoreManager.updatePersistentContext("eu_roaming_enabled", (cachedEuState == ServiceLocator.getInstance().getCurrentEuRoamingState()).toString())
            }
        } else if (realSimSubscriberCount > 1) {
            // With more than one real subscriber, is.multi.sim.support.removed is set to true.
            // Existing plans, VelraNex configs if any groups exist, and subscribers are deleted,
            // and a single default subscriber is created.
            val userPlans = persistentStoreManager.fetchUserPlans()
            if (userPlans.size >= 1) {
                // we'll need to erase all existing subscribers and add the default
                persistentStoreManager.updatePersistentContext("is.multi.sim.support.removed", true.toString())
                val velraNexGroups = persistentStoreManager.fetchAllVelraNexGroups()
                if (velraNexGroups.size >= 1) {
                    persistentStoreManager.deleteExistingVelraNexConfigs()
                }

                persistentStoreManager.deleteExistingPlans()
                persistentStoreManager.deleteExistingSubscribers()

                createMobileSubscriber(persistentStoreManager)
            } else {
                // With no user plans, the delete-and-flag path runs only when VelraNex groups
                // exist. Otherwise a default subscriber is simply added next to the existing rows.
                val groupsFetched = persistentStoreManager.fetchAllVelraNexGroups()
                if (groupsFetched.size >= 1) {
                    persistentStoreManager.updatePersistentContext("is.multi.sim.support.removed", true.toString())

                    persistentStoreManager.deleteExistingPlans()
                    persistentStoreManager.deleteExistingVelraNexConfigs()
                    persistentStoreManager.deleteExistingSubscribers()

                    createMobileSubscriber(persistentStoreManager)
                } else {
                    // Adding a default subscriber
                    createMobileSubscriber(persistentStoreManager)
                }
            }
        } else {
            // Simple case: no subscriber exists, create the default...
            createMobileSubscriber(persistentStoreManager)
        }
    }

    /**
     * Reads the BSSID, SSID and connected flag that updateWifiState just wrote into contextState.
     * It finds or builds the matching row, stores it or hands it to message 3, and returns whether
     * the current network changed.
     */
    fun storeWifiNetwork(): Boolean {
        Logger.d(TAG, "storeWifiNetwork")
        var sthUpdated = false
        val persistentStoreManager = (engineContext as ServiceLocator).persistentStoreManager
        val connectivityState = contextState
        val bssid = connectivityState!!.wifiBssid
        val ssid = connectivityState.wifiSsid

        val wifiConnected = connectivityState.wifiConnected

        val latestNetwork = if (!TextUtils.isEmpty(bssid)) {
            // A null SSID is handled as an empty one for both the lookup and a new row.
            val normalizedSsid = (ssid ?: "")

            // try to fetch by mac/ssid combination
            var fetchedNetwork: WifiNetwork? = null
            try {
                val dao = persistentStoreManager.helper.getWifiNetworkDao()
                // For an empty SSID, the raw query lists rows for this BSSID with a known SSID by
                // descending id, then rows with an empty SSID, and takes the first. Single quotes
                // in the BSSID are doubled so the value stays inside the SQL string literal.
                if (TextUtils.isEmpty(normalizedSsid)) {
                    // entries with a known ssid come first
                    fetchedNetwork = dao.queryRaw(
                        "SELECT id FROM (SELECT id FROM wifi_network WHERE bssid = '" +
                                bssid!!.replace("'", "''") +
                                "' AND ssid <> '' ORDER BY id DESC) UNION ALL SELECT id FROM (SELECT id FROM wifi_network WHERE bssid = '" +
                                bssid.replace("'", "''") + "' AND ssid = '')",
                        WifiNetworkRowMapper(dao)
                    ).firstResult
                } else {
                    // With a known SSID, the lookup matches BSSID and SSID exactly, using bound
                    // arguments.
                    val builder = dao.queryBuilder()
                    val bssidArg = SelectArg()
                    bssidArg.setValue(bssid)
                    val ssidArg = SelectArg()
                    ssidArg.setValue(normalizedSsid)
                    builder.where().eq("bssid", bssidArg).and().eq("ssid", ssidArg)
                    fetchedNetwork = builder.queryForFirst()
                }
                Logger.d(
                    "PersistentStoreManager",
                    Logger.format(
                        "<--> fetchWifiNetworkByBssidAndSsid(%s,%s => [%s])", bssid, normalizedSsid,
                        if (fetchedNetwork == null) "null" else fetchedNetwork.toString()
                    )
                )
            } catch (e: SQLException) {
                // On a query error fetchedNetwork stays null, so a new row object is built below.
                Logger.e("PersistentStoreManager", Logger.format("<--> fetchWifiNetworkByBssidAndSsid(error [%s])", e.message))
            }

            // is new?
            if (fetchedNetwork == null) {
                // A network seen for the first time is built in memory from the BSSID and
                // normalized SSID.
                fetchedNetwork = WifiNetwork()
                fetchedNetwork!!.setBssid(bssid)
                fetchedNetwork!!.ssid = normalizedSsid
            }

            // Rows already marked public are neither stored nor tested again here.
            if (!fetchedNetwork!!.isPublic) {
                if (wifiConnected) {
                    // While connected, any stored row with the same SSID that is marked public
                    // makes this one public too, and it is stored at once.
                    val tempNetwork = persistentStoreManager.fetchWifiNetworkBySsid(fetchedNetwork!!.ssid ?: "")
                    if (tempNetwork != null && tempNetwork!!.isPublic == true) {
                        // network is public
                        fetchedNetwork!!.isPublic = true
                        // save network
                        storeNetwork(persistentStoreManager, fetchedNetwork)
                    } else {
                        // send message to test network
                        sendEngineMessage(3, fetchedNetwork)
                    }
                } else {
                    // save network
                    storeNetwork(persistentStoreManager, fetchedNetwork)
                }
            }

            // A change means the resulting network is not equal to the previous wifiNetwork.
            sthUpdated = fetchedNetwork != wifiNetwork

            fetchedNetwork
        } else {
            // Losing the BSSID counts as a change only if a network was known before.
            if (wifiNetwork != null) sthUpdated = true
            null
        }

        wifiNetwork = latestNetwork

        return sthUpdated
    }

    /**
     * Rebuilds RAT, operator, connection, roaming and last-known MCC/MNC/country from telephony
     * and connectivity. It persists whichever of these changed and returns true when the RAT, the
     * connection, the roaming state or the mobile network row changed.
     */
    @Synchronized
    fun updateMobileState(): Boolean {
        val oldRat = contextState!!.rat
        val currentOperatorName = telephonyManager!!.networkOperatorName
        val currentCountryIso = telephonyManager!!.networkCountryIso
        // trim drops leading and trailing characters up to and including space.
        val currentOperator = telephonyManager!!.networkOperator.trim { it <= ' ' }

        var currentRat = RatEnum.UNKNOWN
        // RAT is read only below Android P, and only with READ_PHONE_STATE granted; otherwise it
        // stays UNKNOWN.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (AppPermissionUtils.isPermissionGranted((engineContext as ServiceLocator).getContext(), AppPermission.ReadPhoneState)) {
                currentRat = RatEnum.fromTelephonyManagerType(telephonyManager!!.networkType)
            }
        }

        // Last-known MCC and MNC are the starting values and are kept when the operator string
        // below is unusable.
        var currentMcc = lastKnownMcc

        var currentMnc = lastKnownMnc

        var currentConnected: Boolean

        // Roaming starts from the in-memory value, or the persisted one when memory has none.
        var currentRoaming = isRoaming

        var countryIso: String? = currentCountryIso

        // Compared against the RAT saved before this call overwrites it.
        val ratChanged = currentRat != oldRat
        val connectionStateChanged: Boolean
        val roamingStateChanged: Boolean

        var currentMobileNetwork: MobileNetwork? = null

        var sthHasBeenUpdated: Boolean

        if (!TextUtils.isEmpty(currentOperator) && TextUtils.isDigitsOnly(currentOperator)) {
            val length = currentOperator.length
            // A 4 to 6 digit operator splits into a 3-digit MCC and the rest as MNC. For example,
            // "310260" gives MCC "310" and MNC "260".
            if (length > 3 && length < 7) {
                currentMcc = currentOperator.substring(0, 3)
                currentMnc = currentOperator.substring(3, length)
            }
        }

        var isSimPresent = false
        var fallbackMode = false
        val currentNetwork = connectivityManager!!.activeNetwork

        // Here isSimPresent only means that ForecastUtil.parseMcc returns a positive value for the
        // current MCC.
        if (ForecastUtil.parseMcc(currentMcc) > 0) {
            isSimPresent = true
        }
        // Without an active network, roaming is inferred from country or MCC instead of from the
        // network itself.
        if (currentNetwork == null) {
            fallbackMode = true
            Logger.d(TAG, "activeNetwork was null")
            // Fallback Checking for mobile data.
            if (TextUtils.isEmpty(countryIso)) {
                // The country is taken first from telephony, then the last-known country, then the
                // MCC table when the MCC is valid.
                countryIso = lastKnownCountryIso
            }

            if (TextUtils.isEmpty(countryIso) && isSimPresent) {
                countryIso = MccCountryTable.findCountryByMcc(ForecastUtil.parseMcc(currentMcc))
            }

            // Roaming is true when that country differs from the SIM country, ignoring case.
            // Without a country, it is true when the parsed network MCC and SIM MCC differ.
            if (!TextUtils.isEmpty(countryIso)) {
                currentRoaming = countryIso!!.equals(
                    contextState!!.simCountryIso,
                    ignoreCase = true
                ) == false
            } else if (isSimPresent) {
                currentRoaming =
                    ForecastUtil.parseMcc(currentMcc) != ForecastUtil.parseMcc(contextState!!.simMcc)
            }
        }

        if (!fallbackMode) {
            // With an active network, the connected flag covers any internet network with cellular
            // transport, and roaming comes from DeviceUtils for the active network, overriding the
            // starting value.
            currentConnected = hasNetworkWithTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            currentRoaming = DeviceUtils.isRoamingNetwork(connectivityManager!!, currentNetwork!!)
            Logger.d(
                TAG,
                Logger.format(
                    "isMobileRoaming = %s, isMobileConnected = %s",
                    currentRoaming.toString(), currentConnected.toString()
                )
            )
        } else {
            // In fallback mode the mobile connection is always reported as down.
            currentConnected = false
        }

        // roaming inside the allowed eu codes does not count when eu roaming is enabled
        if (currentRoaming) {
            val mcc = ForecastUtil.parseMcc(currentMcc)

            // parseBoolean is true only for the text "true", ignoring case, so an unset flag keeps
            // roaming. For example, roaming on an MCC in CodeList.ALLOWED_CODES with the flag
            // "true" becomes not roaming.
            if (java.lang.Boolean.parseBoolean((alertRuleStore as PersistentStoreManager).getStringContext("eu_roaming_enabled", "")) && CodeList.ALLOWED_CODES.contains(
                    mcc
                )
            ) {
                currentRoaming = false
            }
        }

        // Both change flags compare against the stored values before the assignments below
        // overwrite them.
        connectionStateChanged = contextState!!.mobileConnected != currentConnected
        roamingStateChanged = isRoaming != currentRoaming

        val persistentStoreManager = (engineContext as ServiceLocator).persistentStoreManager
        val configuration = contextState!!
        configuration.rat = currentRat
        configuration.operatorName = currentOperatorName
        configuration.mobileConnected = currentConnected
        // The DATA_ROAMING global setting counts as allowed only when it equals 1; a missing
        // setting reads as 0.
        configuration.dataRoamingAllowed = Settings.Global.getInt(getContext().contentResolver, Settings.Global.DATA_ROAMING, 0) == 1

        // Roaming is written to memory and to the store only when it differs from the effective
        // previous value.
        if (isRoaming != currentRoaming) {
            contextState!!.roaming = currentRoaming
            persistentStoreManager.updatePersistentContext("last_known_roaming_state", currentRoaming.toString())
        }

        // Each last-known value is compared with its getter, which includes the persisted
        // fallback, so the store is written only on a real change.
        if (!TextUtils.equals(currentMcc, lastKnownMcc)) {
            contextState!!.lastKnownMcc = currentMcc
            persistentStoreManager.updatePersistentContext("last_known_network_mcc", currentMcc)
        }

        if (!TextUtils.equals(currentMnc, lastKnownMnc)) {
            contextState!!.lastKnownMnc = currentMnc
            persistentStoreManager.updatePersistentContext("last_known_network_mnc", currentMnc)
        }

        if (!TextUtils.equals(countryIso, lastKnownCountryIso)) {
            contextState!!.lastKnownCountryIso = countryIso
            persistentStoreManager.updatePersistentContext("last_known_network_country_iso", countryIso)
        }

        Logger.d(
            TAG,
            Logger.format(
                "ratChanged: %s, connectionStateChanged: %s, roamingStateChanged: %s",
                ratChanged.toString(), connectionStateChanged.toString(), roamingStateChanged.toString()
            )
        )

        // Uses non-short-circuit or; every operand is already computed at this point.
        sthHasBeenUpdated = ratChanged or connectionStateChanged or roamingStateChanged

        // Re-read after the writes above, so these are the values just stored.
        val mcc = lastKnownMcc
        val mnc = lastKnownMnc
        val countryIso1 = lastKnownCountryIso

        // updateSimState sets simIdentifier when it reads a ready SIM; until then no mobile
        // network row is looked up here.
        if (contextState!!.simIdentifier != null) {
            // create a mobile network if the Mcc is valid...
            if ((!TextUtils.isEmpty(mcc) && TextUtils.isDigitsOnly(mcc)) && mcc!!.toInt() > 0) {
                currentMobileNetwork =
                    getOrCreateMobileNetwork(mcc, if (!(!TextUtils.isEmpty(mnc) && TextUtils.isDigitsOnly(mnc))) "-1" else mnc, countryIso1)
            }
        }

        // A null result never clears mobileNetwork; only a different row replaces it.
        if (currentMobileNetwork != null && currentMobileNetwork != mobileNetwork) {
            sthHasBeenUpdated = true
            mobileNetwork = currentMobileNetwork
        }

        return sthHasBeenUpdated
    }

    /**
     * Reads MCC, MNC and country from a ready SIM whose operator string has at least five
     * characters. It updates the SIM fields and the home network row, then always runs
     * storeMobileSubscriber.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    @Synchronized
    fun updateSimState(): Boolean {
        var isSimPresent = false

        var mcc: String? = null
        var mnc: String? = null
        var simIsoCode: String? = null
        var sthHasBeenUpdated = false

        // operatorNumeric is read only in the READY state, so other states give null and the SIM
        // counts as absent.
        val currentSimState = telephonyManager!!.simState
        // the operator is only read when the SIM is ready
        val currentMccAndMnc = if (currentSimState == TelephonyManager.SIM_STATE_READY) operatorNumeric else null
        // read sim info and check presence
        if (currentSimState == TelephonyManager.SIM_STATE_READY &&
            !TextUtils.isEmpty(currentMccAndMnc) && currentMccAndMnc!!.length >= 5
        ) {
            isSimPresent = true
            // For example, an operator of "26201" gives MCC "262" and MNC "01".
            mcc = currentMccAndMnc.substring(0, 3)
            mnc = currentMccAndMnc.substring(3)
            telephonyManager!!.simOperatorName
            // CDMA phones derive the country from the MCC
            if (telephonyManager!!.phoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                simIsoCode = telephonyManager!!.simCountryIso
            } else {
                simIsoCode = MccCountryTable.findCountryByMccString(mcc)
            }
        }

        val simExists = isSimPresent
        val configuration = contextState!!
        // Without a SIM only simPresent is set to false; the other SIM fields keep their previous
        // values.
        configuration.simPresent = simExists
        if (simExists) {

            // A non-null simIdentifier is what updateMobileState checks before it creates mobile
            // network rows.
            configuration.simIdentifier = "-1"
            configuration.simMcc = mcc
            configuration.simMnc = mnc
            configuration.simCountryIso = simIsoCode
            configuration.simPresent = true

            val simMobileNetwork = getOrCreateMobileNetwork(mcc!!, mnc!!, simIsoCode)

            // Reports a change only when the SIM's network row differs from the previous one.
            if (simMobileNetwork != this.simMobileNetwork) {
                this.simMobileNetwork = simMobileNetwork
                sthHasBeenUpdated = true
            }
        }

        // Runs even without a SIM. A default subscriber created then gets whatever
        // simMobileNetwork currently holds as its home network.
        storeMobileSubscriber()

        return sthHasBeenUpdated
    }

    /**
     * Captures the current Wi‑Fi connection into contextState, then delegates row lookup, storage
     * and change detection to storeWifiNetwork.
     */
    @SuppressLint("MissingPermission")
    @Synchronized
    fun updateWifiState(): Boolean {

        var currentBssid: String? = null
        val currentSsid: String?
        val wifiConnected: Boolean
        val sthHasBeenUpdated: Boolean

        var info: WifiInfo?
        try {
            // A SecurityException is handled the same way as having no connection info.
            info = wifiManager!!.connectionInfo
        } catch (ex: SecurityException) {
            Logger.w(TAG, "Can't access wifi state: " + ex.message)
            info = null
        }

        if (info != null) {
            currentBssid = info.bssid
            // The SSID is kept as WifiInfo returns it; for UTF-8 names that includes surrounding
            // double quotes.
            currentSsid = info.ssid
            // The connected flag is true when any network with internet has Wi‑Fi transport, not
            // only the active one.
            wifiConnected = hasNetworkWithTransport(NetworkCapabilities.TRANSPORT_WIFI)
        } else {
            Logger.d(TAG, "Wifi connection is not active.")
            currentSsid = null
            wifiConnected = false
        }

        // save state data
        val configuration = contextState
        configuration!!.wifiBssid = currentBssid
        configuration.wifiSsid = currentSsid
        // The public flag in the state is reset to false on every update.
        configuration.wifiPublic = false
        configuration.wifiConnected = wifiConnected

        sthHasBeenUpdated = storeWifiNetwork()

        return sthHasBeenUpdated
    }

    /**
     * Runs the SIM, mobile and Wi‑Fi updates in that order and notifies listeners when something
     * changed, or always when the argument is false. It then records whether the network country
     * requires suppression.
     */
    fun updateAllStates(onlyNotifyListenersWhenStateChanged: Boolean) {
        Logger.d(TAG, "updateAllNetworkStates. onlyNotifyListenersWhenStateChanged: $onlyNotifyListenersWhenStateChanged")
        var sthHasBeenUpdated: Boolean

        // Update connectivity states
        sthHasBeenUpdated = updateSimState()
        Logger.d(TAG, "After updateSimState, sthHasBeenUpdated is now: $sthHasBeenUpdated")
        // or is a function call, so every update runs even after an earlier one reported a change.
        sthHasBeenUpdated = sthHasBeenUpdated or updateMobileState()
        Logger.d(TAG, "After updateMobileState, sthHasBeenUpdated is now: $sthHasBeenUpdated")
        sthHasBeenUpdated = sthHasBeenUpdated or updateWifiState()
        Logger.d(TAG, "After updateWifiState, sthHasBeenUpdated is now: $sthHasBeenUpdated")

        if (sthHasBeenUpdated || !onlyNotifyListenersWhenStateChanged) {
            // notify listeners
            Logger.d(TAG, "notifyConnectivityChanged")
            // The listener list is locked while iterating, and each entry is cast to
            // ContextListener.
            synchronized(listeners) {
                if (listeners.size() > 0) {
                    for (listener in listeners) {
                        (listener as ContextListener).onConnectivityChanged()
                    }
                }
            }
        }

        /*
        test if our configuration contains sufficient snippet for checking whether we have been registered
        with a suppressing carrier
        */
        MccCountryTable.findCountryByMccString(contextState!!.simMcc)
        // The suppression decision depends only on the last-known network MCC, not on the SIM.
        val networkCountry = MccCountryTable.findCountryByMccString(lastKnownMcc)
        val serviceLocator = engineContext as ServiceLocator
        // Only the country code "cn" counts as suppressed.
        val suppressed = arrayOf("cn").contains(networkCountry)
        // The flag is persisted as "1" or "0" and mirrored into the ServiceLocator only when it
        // differs from its current value there.
        if (suppressed != serviceLocator.googleServicesSuppressed) {
            val value = if (suppressed) "1" else "0"
            serviceLocator.persistentStoreManager.updatePersistentContext("are_google_services_suppressed", value)
            serviceLocator.googleServicesSuppressed = suppressed
        }

        Logger.d(TAG, "Current ActiveNetworkContextState - $contextState")
    }

    val isRoaming: Boolean
        get() {
            // A null in-memory value falls back to the persisted last_known_roaming_state, which
            // defaults to false.
            val flag = contextState!!.roaming
            return flag
                ?: (engineContext as ServiceLocator).persistentStoreManager.getBooleanContext("last_known_roaming_state", false)
        }

    /**
     * mobileSubscriber is set before the insert, so it holds the new subscriber even when
     * createMobileSubscriber2 reports failure.
     */
    fun createMobileSubscriber(persistentStoreManager: PersistentStoreManager?) {
        val subscriber = MobileSubscriber()
        subscriber.homeNetwork = simMobileNetwork
        mobileSubscriber = subscriber

        if (!persistentStoreManager!!.createMobileSubscriber2(subscriber)) {
            Logger.e(TAG, "Failed to create mobile subscriber: $subscriber")
        }
    }

    /**
     * Always drops the existing receiver first, so calling this with true replaces the receiver
     * rather than adding a second one.
     */
    fun updateReceiver(flag: Boolean) {
        val receiver = networkReceiver
        if (receiver != null) {
            Logger.d("NetworkContextReceiver", "--> unregister()")

            try {
                (receiver.engineContext as ServiceLocator)
                    .getContext()
                    .unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is only logged.
                Logger.e("NetworkContextReceiver", "Caught an IllegalArgumentException while unregistering receiver. Ex: " + e.message)
            }

            Logger.d("NetworkContextReceiver", "<-- unregister()")
            networkReceiver = null
        }

        if (flag) {
            // Creating a NetworkContextReceiver is all this method does to listen again.
            networkReceiver = NetworkContextReceiver(engineContext)
        }
    }

    /**
     * Returns the stored row for the MCC/MNC pair, creating it when missing. The returned object
     * is the in-memory row even when the insert or update fails.
     */
    fun getOrCreateMobileNetwork(mcc: String?, mnc: String?, countryIso: String?): MobileNetwork {
        val persistentStoreManager = (engineContext as ServiceLocator).persistentStoreManager

        // check if network exists on DB
        var network = persistentStoreManager.fetchMobileNetwork(mcc, mnc)
        if (network != null) {
            // Update with new country iso code if that has changed
            if (countryIso != null && countryIso != network.isoCountryCode) {
                network.isoCountryCode = countryIso
                var isSuccessful = false
                try {
                    // The update counts as successful only when exactly one row changed.
                    isSuccessful = persistentStoreManager.helper.getMobileNetworkDao().update(network) == 1
                    Logger.d("PersistentStoreManager", Logger.format("<--> updateMobileNetwork(%s)", network.toString()))
                } catch (e: SQLException) {
                    Logger.e("PersistentStoreManager", Logger.format("<--> updateMobileNetwork(error [%s])", e.message))
                }
                if (!isSuccessful) {
                    Logger.e(TAG, "Failed to update mobile network: " + network.toString())
                }
            }
        } else {
            network = MobileNetwork()
            network.mcc = mcc
            network.mnc = mnc
            network.isoCountryCode = countryIso

            if (!persistentStoreManager.createMobileNetwork(network)) {
                Logger.e(TAG, "Failed to create mobile network: " + network.toString())
            }
        }

        return network
    }

    companion object {

        /**
         * Log tag shared by this class and its companion.
         */
        private const val TAG = "NetworkContextMonitor"

        /**
         * Read and written under the class lock in getInstance and stop.
         */
        @JvmField
        var instance: NetworkContextMonitor? = null

        /**
         * Set when getInstance creates a new instance; message 3 uses it for the public Wi‑Fi
         * test.
         */
        @JvmField
        var networkApi: NetworkApi? = null

        @JvmStatic
        fun storeNetwork(persistenceManager: AlertRuleStore, network: WifiNetwork?) {

            // An id of 0 means the row is inserted; any other id updates the existing row.
            if (network!!.id == 0) {
                persistenceManager.createWifiNetwork(network)
            } else {
                persistenceManager.updateWifiNetwork(network)
            }
        }

        @JvmStatic
        fun getInstance(): NetworkContextMonitor {
            // The class lock keeps concurrent callers from creating two monitors. After stop
            // clears instance, the next call builds a new monitor and fetches the API again.
            synchronized(NetworkContextMonitor::class.java) {
                if (instance == null) {
                    Logger.d(TAG, "<--> getInstance(++ CREATED ++)")
                    instance = NetworkContextMonitor()
                    networkApi = NetworkApiProvider.getApi()
                }

                return instance as NetworkContextMonitor
            }
        }
    }
}
