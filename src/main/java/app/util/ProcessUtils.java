/*
 * Tells whether the calling process is the app's main process by comparing its running-process
 * name with the package name.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class ProcessUtils {

  public static boolean isMainProcess(Context context) {
    final int myPid = android.os.Process.myPid();
    final ActivityManager activityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    String procName = null;
    if (activityManager != null) {
      final List<ActivityManager.RunningAppProcessInfo> processes =
              activityManager.getRunningAppProcesses();

      if (processes != null) {
        for (final ActivityManager.RunningAppProcessInfo process : processes) {
          if (process.pid == myPid) {
            procName = process.processName;
            break;
          }
        }
      }
    }

    // If no name is found (no ActivityManager, a null process list or no matching pid), the
    // process is taken to be the main one.
    return procName == null || procName.equals(context.getPackageName());
  }
}
