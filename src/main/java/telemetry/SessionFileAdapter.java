/*
 * Adapts one target object, given to the constructor or stored later by attach, to several
 * callback interfaces. Each method casts target to the type its own interface needs, so only the
 * methods that match the target's actual type can run without a ClassCastException. The file
 * getters read fields of an e_2 target, and the five-argument a forwards to a zzkz target. The
 * plan callbacks mostly work on the PlanStateController passed in. zza reads flag overrides from a
 * file for a Context target and caches the result in y4_2.
 */
package telemetry;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.os.UserManager;

import app.hibernation.Logger;

import app.data.UsageStore;
import app.listener.ChannelHandler;
import app.phoenix.PhoenixController;
import app.phoenix.PlanStateController;
import app.plan.VelraNexController;

import com.google.android.gms.internal.measurement.j5_2;
import com.google.android.gms.internal.measurement.l5_2;
import com.google.android.gms.internal.measurement.m5_2;
import com.google.android.gms.internal.measurement.n5_2;
import com.google.android.gms.internal.measurement.o5_2;
import com.google.android.gms.internal.measurement.p4_2;
import com.google.android.gms.internal.measurement.v4_2;
import com.google.android.gms.internal.measurement.x_2;
import com.google.android.gms.internal.measurement.y4_2;
import com.google.android.gms.measurement.internal.q_2;
import com.google.android.gms.measurement.internal.zzkz;
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.ndk.e_2;
import com.velnovel.android.mdm.client.common.activity.SetPlanActivity;
import com.velnovel.android.mdm.service.entities.VelraNexRequestTypeEnum;
import com.velnovel.android.mdm.service.entities.VelraNexServerResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import collection.SimpleMap;

/**
 * Implements several unrelated interfaces, each of them working on the
 * single target object this adapter was created with.
 */
public final class SessionFileAdapter implements o5_2, q_2, NativeSessionFileProvider, ChannelHandler {

    /**
     * The object the implemented interfaces work on.
     */
    public Object target;

    /**
     * Main constructor.
     *
     * @param target the target object that will be adapted
     */
    public SessionFileAdapter(Object target) {
        this.target = target;
    }

    /**
     * Leaves target null, which is the only state in which attach stores its callback.
     */
    public SessionFileAdapter() {}

    /**
     * Stores the callback only while target is null; once target is set, later calls leave it
     * unchanged.
     */
    @Override
    public final void attach(x_2 callback) {
        if ((x_2) target == null) {
            target = callback;
        }
    }

    /**
     * Needs target to already hold an x_2, for example one set by attach, and passes it a fresh
     * UsageStore.
     */
    @Override
    public final void onClose() {
        ((x_2) target).a(new UsageStore());
    }

    /**
     * Always allows continuing, whatever the controller's state.
     */
    @Override
    public final boolean canContinue(PlanStateController controller) {
        return true;
    }

    /**
     * Always returns false and ignores both arguments.
     */
    @Override
    public final boolean handleResult(x_2 callback, PlanStateController controller) {
        return false;
    }

    /**
     * Behaves like onClose and ignores the controller.
     */
    @Override
    public final void onBack(PlanStateController controller) {
        ((x_2) target).a(new UsageStore());
    }

    /**
     * Always returns false; all its work is done through side effects on the controller.
     */
    @Override
    public final boolean onFinish(PlanStateController controller) {
        int mode = controller.mode;
        // Only modes 1 and 2 mark the plan config as configured and save it; any other mode skips
        // saving.
        if (mode == 1 || mode == 2) {
            controller.planConfig.setIsConfigured(true);
            controller.savePlanConfig();
        }

        PlanStateController.Listener listener = controller.listener;
        // A null listener skips reporting; a non-null listener must be a SetPlanActivity, or the
        // cast throws ClassCastException.
        if (listener != null && ((SetPlanActivity) listener).shouldSendStatsReport()) {
            // Reporting is flagged on the controller before the null check below, so it is set
            // even when there are no stats.
            controller.setReporting(true);
            PhoenixController phoenixController = controller.engine.phoenixController;
            Logger.d("PhoenixController", "--> asyncSendStatsReportRequest");
            VelraNexController velraNex = phoenixController.velraNexController;
            // Only report when there are collected stats to send
            if (velraNex.statsReport != null) {
                // The report is handed to the singleton from getInstance, not to the velraNex
                // instance it was read from. It is wrapped as a SendStatsReportRequest response
                // with a null first argument.
                VelraNexController.getInstance().handleResponse(new VelraNexServerResponse(null,
                        VelraNexRequestTypeEnum.SendStatsReportRequest, velraNex.statsReport));
            }
        }
        return false;
    }

    /**
     * Each file getter needs target to be an e_2 and returns one of its fields directly.
     */
    @Override
    public final File getAppFile() {
        return ((e_2) target).d;
    }

    /**
     * No binary images file is provided, so callers always get null.
     */
    @Override
    public final File getBinaryImagesFile() {
        return null;
    }

    @Override
    public final File getDeviceFile() {
        return ((e_2) target).e;
    }

    @Override
    public final File getMetadataFile() {
        return ((e_2) target).b;
    }

    @Override
    public final File getMinidumpFile() {
        return ((e_2) target).a;
    }

    @Override
    public final File getOsFile() {
        return ((e_2) target).f;
    }

    @Override
    public final File getSessionFile() {
        return ((e_2) target).c;
    }

    /**
     * Returns the constant 2 no matter what target is.
     */
    @Override
    public final int getType() {
        return 2;
    }

    /**
     * Passes all five arguments unchanged to zzI on a zzkz target.
     */
    @Override
    public final void a(String tag, int status, Throwable error, byte[] body, Map headers) {
        ((zzkz) this.target).zzI(tag, status, error, body, headers);
    }

    /**
     * Loads the flag overrides from "overrides.txt" on eng or userdebug builds
     * signed with dev or test keys; the result is cached in y4_2.
     */
    @Override
    public final Object zza() {
        // Target must be a Context. On newer platforms it may be swapped below for a
        // device-protected one.
        Context context = (Context) this.target;
        Object flags = j5_2.f;
        m5_2 overrides;
        // Holding the lock on y4_2.class means only one thread computes the overrides, and every
        // later call returns the cached y4_2.a.
        synchronized (y4_2.class) {
            overrides = y4_2.a;
            if (overrides == null) {
                String type = Build.TYPE;
                String tags = Build.TAGS;
                // Overrides are read only when the build type is eng or userdebug and the tags
                // contain dev-keys or test-keys. A user build signed with release-keys, for
                // example, gets l5_2.l.
                if (!type.equals("eng") && !type.equals("userdebug")
                        || !tags.contains("dev-keys") && !tags.contains("test-keys")) {
                    overrides = l5_2.l;
                } else {
                    UserManager userManager = p4_2.a;
                    // On API 24 and later the file is looked up in device-protected storage, which
                    // can be read before the user unlocks the device.
                    if (Build.VERSION.SDK_INT >= 24 && !context.isDeviceProtectedStorage()) {
                        context = context.createDeviceProtectedStorageContext();
                    }
                    // Disk reads and writes are allowed on this thread while the file is found and
                    // read. The finally block restores the saved policy even when reading throws.
                    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
                    try {
                        StrictMode.allowThreadDiskWrites();
                        File candidate = null;
                        try {
                            candidate = new File(context.getDir("phenotype_hermetic", 0), "overrides.txt");
                        } catch (RuntimeException e) {
                            // the overrides directory is not available
                        }
                        m5_2 overridesFile;
                        // A missing file ends the same way as the exception case above, with
                        // l5_2.l.
                        if (candidate != null && candidate.exists()) {
                            overridesFile = new n5_2(candidate);
                        } else {
                            overridesFile = l5_2.l;
                        }
                        // When overridesFile.b() returns false, the result is l5_2.l and no file
                        // is opened.
                        if (!overridesFile.b()) {
                            overrides = l5_2.l;
                        } else {
                            File file = (File) overridesFile.a();
                            try (BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(new FileInputStream(file)))) {
                                SimpleMap flagsByNamespace = new SimpleMap<>();
                                // decoded values by their raw form, so repeated values are shared
                                HashMap decodedValues = new HashMap<>();
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    // Each line holds a namespace, a flag name and a value,
                                    // separated by spaces. The limit of 3 keeps any further spaces
                                    // inside the value, and lines with fewer parts are skipped.
                                    // For example, "ns a%20b x y" gives namespace "ns", flag "a b"
                                    // and value "x y".
                                    String[] parts = line.split(" ", 3);
                                    if (parts.length != 3) {
                                        continue;
                                    }
                                    // The namespace is used as written, while the flag name and
                                    // the value are URL-decoded.
                                    String namespace = new String(parts[0]);
                                    String flagName = Uri.decode(new String(parts[1]));
                                    String value = (String) decodedValues.get(parts[2]);
                                    if (value == null) {
                                        String raw = new String(parts[2]);
                                        value = Uri.decode(raw);
                                        // A decoded value is cached when it is shorter than 1024
                                        // characters, or when decode returned the raw String
                                        // object itself (an identity comparison). Any other long
                                        // value is decoded again each time it recurs.
                                        if (value.length() < 1024 || value == raw) {
                                            decodedValues.put(raw, value);
                                        }
                                    }
                                    // The inner map for a namespace is created on its first line.
                                    // Later lines with the same namespace and flag put into that
                                    // same map again.
                                    if (!flagsByNamespace.containsKey(namespace)) {
                                        flagsByNamespace.put(namespace, new SimpleMap<>());
                                    }
                                    ((SimpleMap) flagsByNamespace.getOrDefault(namespace, null)).put(flagName, value);
                                }
                                file.toString();
                                context.getPackageName();
                                // The nested map is wrapped in v4_2 and then in n5_2 to form the
                                // result that gets cached.
                                overrides = new n5_2(new v4_2(flagsByNamespace));
                            } catch (IOException e) {
                                // An I/O error escapes as a RuntimeException before y4_2.a is set,
                                // so a later call reads the file again.
                                throw new RuntimeException(e);
                            }
                        }
                    } finally {
                        StrictMode.setThreadPolicy(policy);
                    }
                }
                // Every branch, including the non-debug one, caches its result here, so the build
                // checks run only while y4_2.a is still unset.
                y4_2.a = overrides;
            }
        }
        return overrides;
    }

}
