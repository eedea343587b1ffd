package com.velnovel.android.mdm.engine;

import android.content.Context;

import com.velnovel.android.mdm.engine.monitor.ContextHolder;
import com.velnovel.android.mdm.engine.record.TetherRecord;

import java.io.File;

/**
 * Wraps the native library and the shell-command rule helpers. A single instance is created on the
 * first getInstance call.
 */
public class KEInterface {

    private static KEInterface instance = null;

    // Context used to locate the native library and the script cache
    private static Context context = null;

    public final class Message {
    }

    // === Native method declarations===
    public native int initialize();

    public native void deinit();

    public native TetherRecord[] getIfStats(String classPathString, String filter);

    public native TetherRecord[] getTetherInfo(String classPathString);

    public native int sendMessage(Message message);

    public native int getCapabilities(int capabilityId);

    private int flags = 0x0;
    private int status = 0x0;
    private int tetherState = 0x0;

    /**
     * Loads the JNI library
     */
    public KEInterface() {
        // The context must already be available here, because the library path below is built from
        // it.
        context = ContextHolder.getContext();

        // A library in the app's data dir is preferred over the normal JNI load
        String pathToKernelExtensionSharedObject = context.getApplicationInfo().dataDir + "/lib/libmbm-keif.so";

        File libFile = new File(pathToKernelExtensionSharedObject);
        // Without the native library (none is built for this app), the instance stands without its
        // native methods and the shell-command rule helpers still run.
        try {
            if (libFile.exists()) {
                System.load(pathToKernelExtensionSharedObject);
            } else {
                System.loadLibrary("mbm-keif");
            }
        } catch (UnsatisfiedLinkError e) {
            android.util.Log.w("KEInterface", "Native library mbm-keif not available: " + e.getMessage());
        }
    }

    /**
     * Creating the instance also loads the native library.
     */
    public static KEInterface getInstance() {
        if (instance == null) {
            instance = new KEInterface();
        }

        return instance;
    }

    public final int getStatus() {
        return status;
    }

    /**
     * Rules are appended with -A (or removed with -D when reject is false), so calling this again
     * with reject set adds duplicate rules. The loop stops at
     * the first failing command, and rules added before the failure stay in place. The result is
     * always 0.
     */
    public static int rejectUids(int[] uids, boolean reject) {
        if (uids != null && uids.length != 0) {
            int unixUID;
            String runString = null;
            String action = reject ? "-A" : "-D";
            for (int counter = 0;counter < uids.length; counter++) {
                unixUID = uids[counter];
                // 20014 rejects all outgoing traffic
                if (unixUID == 20014) {
                    runString = "/data/data/com.velnovel.android.mdmexperimental/app_bin/iptables_armv5 " + action + " OUTPUT  -j REJECT";
                } else {
                    runString = "/data/data/com.velnovel.android.mdmexperimental/app_bin/iptables_armv5 " + action + " OUTPUT  -m owner --uid-owner  " + unixUID
                            + " -j REJECT";
                }
                if (!runCommand(context, runString)) {
                    break;
                }

            }
        }
        return 0;
    }

    public static int setRejectAll(boolean enabled) {
        if (enabled) {
            runCommand(context, "/data/data/com.velnovel.android.mdmexperimental/app_bin/iptables_armv5 -A OUTPUT  -j REJECT");
        } else {
            // Flush all currently active rules
            return flushOutputChain();
        }

        return 0;
    }

    /**
     * Flushes all rules of the OUTPUT chain
     */
    public static int flushRules() {
        return flushOutputChain();
    }

    public static int flushOutputChain() {
        runCommand(context, "/data/data/com.velnovel.android.mdmexperimental/app_bin/iptables_armv5 -F OUTPUT");
        return 0;
    }

    /**
     * Queries interface stats as TetherRecords through the native library
     */
    public final TetherRecord[] queryIfStats(String filter) {
        // For example, "com.velnovel.android.mdm.engine.record" becomes
        // "com/velnovel/android/mdm/engine/record/TetherRecord". The appended part has no dots, so
        // replacing dots after the append gives the same result.
        String classResourceString = TetherRecord.class.getPackage().getName();
        classResourceString += "/TetherRecord";
        classResourceString = classResourceString.replace('.', '/');

        return getIfStats(classResourceString, filter);
    }

    /* Run a command line script in a thread, using a script file in the cache dir.
     * Wait for script termination for waitDelay milliseconds; if waitDelay <= 0, blocks.
     * A thread still running after that is interrupted and destroyed.
     */
    private static int runScript(Context context, String script, StringBuilder
            errorOutput, long waitDelay) {
        // Every call reuses the same mbm.sh file in the cache dir.
        File scriptFile = new File(context.getCacheDir(), "mbm.sh");
        ShellCommandThread cmd = new ShellCommandThread(scriptFile, script, errorOutput, true);
        cmd.start();

        // Wait until process terminate
        try {
            if (waitDelay > 0) {
                cmd.join(waitDelay);
            } else {
                cmd.join();
            }
            if (cmd.isAlive()) {
                cmd.interrupt();
                cmd.join(150);
                cmd.destroy();
                cmd.join(50);
            }
        }
        catch (InterruptedException x) {
            // Interrupted while waiting; keep the interrupt status and return the exit code as it is.
            Thread.currentThread().interrupt();
        }

        // Returned even when the thread was still running after the timeout.
        return cmd.exitCode;
    }

    /* Run a command line script; true if it exited with 0 */
    private static boolean runCommand(Context context, String command) {
        try {
            StringBuilder errorOutput = new StringBuilder();
            // 40000 ms, so each command waits at most about 40 s.
            int exitCode = runScript(context, command, errorOutput,
                    40000L);
            if (exitCode != 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
