package data.usage;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkStats;
import android.net.NetworkTemplate;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device side of usage for tests: Robolectric publishes no "netstats" service, so this one
 * answers NetworkStatsManager's per-app summaries from the byte counts a test gives it. Also puts
 * the device on a home mobile network with a ready SIM and grants usage access.
 */
public final class FakeNetworkStats extends INetworkStatsService.Default {

    /** One app's traffic on one network type (NetworkTemplate.MATCH_MOBILE / MATCH_WIFI). */
    private static final class Counter {
        final int matchRule;
        final int uid;
        long rx;
        long tx;

        Counter(int matchRule, int uid) {
            this.matchRule = matchRule;
            this.uid = uid;
        }
    }

    private final List<Counter> counters = new ArrayList<Counter>();

    public static FakeNetworkStats install() {
        FakeNetworkStats service = new FakeNetworkStats();
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, service);
        return service;
    }

    /** Adds traffic of today to the app's counter. */
    public synchronized void add(int matchRule, int uid, long rx, long tx) {
        for (Counter counter : counters) {
            if (counter.matchRule == matchRule && counter.uid == uid) {
                counter.rx += rx;
                counter.tx += tx;
                return;
            }
        }
        Counter counter = new Counter(matchRule, uid);
        counter.rx = rx;
        counter.tx = tx;
        counters.add(counter);
    }

    @Override
    public INetworkStatsSession openSessionForUsageStats(int flags, String callingPackage) {
        return new INetworkStatsSession.Default() {
            @Override
            public NetworkStats getSummaryForAllUid(NetworkTemplate template, long start, long end, boolean includeTags) {
                NetworkStats stats = new NetworkStats(SystemClock.elapsedRealtime(), 1);
                long now = System.currentTimeMillis();
                // all traffic is today's
                if (now < start || now >= end) {
                    return stats;
                }
                synchronized (FakeNetworkStats.this) {
                    for (Counter counter : counters) {
                        if (counter.matchRule == template.getMatchRule()) {
                            stats = stats.insertEntry(null, counter.uid, NetworkStats.SET_DEFAULT, NetworkStats.TAG_NONE,
                                    counter.rx, 1, counter.tx, 1, 0);
                        }
                    }
                }
                return stats;
            }
        };
    }

    /** A home (not roaming) mobile network with internet, a ready SIM and usage access. */
    public static void homeMobileNetwork() {
        mobileNetwork(false);
    }

    /** A mobile network with internet, home or roaming, a ready SIM and usage access. */
    public static void mobileNetwork(boolean roaming) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        Network network = ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).addNetwork(network, info);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        if (!roaming) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        }
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("310260");
        shadowOf(telephony).setSimCountryIso("us");
        shadowOf(telephony).setNetworkOperator(roaming ? "20801" : "310260");
        shadowOf(telephony).setNetworkCountryIso(roaming ? "fr" : "us");

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }
}
