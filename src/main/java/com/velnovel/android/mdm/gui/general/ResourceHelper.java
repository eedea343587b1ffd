package com.velnovel.android.mdm.gui.general;

import android.app.Activity;
import android.content.Intent;

import com.velnovel.android.mdm.util.DataFormatter;
import com.velnovel.android.mdm.util.NetworkTypes.NetworkType;
import com.velnovel.android.mdm.util.NetworkTypes.PlanPage;
import com.velnovel.android.mdm.util.NetworkTypes.UpdateMode;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the operator's account service for the user's plan on a background thread, then opens the
 * home plan's settings with the answer in the op_* extras (op_fetch_result false when the lookup
 * failed). The answer is a JSON object; total_usage (bytes) and tether_feature are read.
 */
public class ResourceHelper
{
    private final UpdateMode mode;
    private Activity activity;
    private Thread thread;
    private Intent result;

    public ResourceHelper(Activity activity, UpdateMode mode)
    {
        this.activity = activity;
        this.mode = mode;
    }

    public void execute(final String url)
    {
        thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                Intent intent = DataFormatter.createSettingsIntent();
                intent.setPackage(activityPackage());
                intent.putExtra("plan_page", PlanPage.SETTINGS.ordinal());
                intent.putExtra("area", NetworkType.HOME.ordinal());
                intent.putExtra("_key_settings_choice", 1);
                intent.putExtra("op_fetch_type_plan_status", mode == UpdateMode.ADD_USED_ONLY);
                try
                {
                    JSONObject answer = new JSONObject(fetch(url));
                    intent.putExtra("op_total_usage", answer.optLong("total_usage", 0));
                    intent.putExtra("op_tether_feature", answer.optInt("tether_feature", -1));
                    intent.putExtra("op_fetch_result", true);
                }
                catch (Exception e)
                {
                    intent.putExtra("op_fetch_result", false);
                }
                if (!Thread.currentThread().isInterrupted())
                {
                    deliver(intent);
                }
            }
        });
        thread.start();
    }

    private synchronized String activityPackage()
    {
        return activity == null ? null : activity.getPackageName();
    }

    private static String fetch(String url) throws Exception
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try
        {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;)
            {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
        finally
        {
            connection.disconnect();
        }
    }

    /** Opens the answer on the attached activity, or keeps it until one is attached. */
    private synchronized void deliver(final Intent intent)
    {
        result = intent;
        if (activity != null)
        {
            final Activity target = activity;
            target.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    open(target);
                }
            });
        }
    }

    private synchronized void open(Activity target)
    {
        if (result != null && !target.isFinishing())
        {
            target.startActivity(result);
            result = null;
        }
    }

    /** Hands the lookup to a new activity (after a rotation). */
    public synchronized void attach(Activity newActivity)
    {
        activity = newActivity;
        if (result != null)
        {
            deliver(result);
        }
    }

    public synchronized void detach()
    {
        activity = null;
    }

    /** Stops the lookup; its answer is dropped. */
    public synchronized void release()
    {
        if (thread != null)
        {
            thread.interrupt();
        }
        activity = null;
        result = null;
    }
}
