/*
 * Runs one debug command described by a broadcast intent, from the observer callback that
 * TweetyBirdBroadcastReceiver registers. Nothing happens unless the intent has the exact debug
 * action and a secure_code extra equal to the decoded code. Once that check passes, debug_cmd_id
 * chooses the action: 1 schedules a job on the debug job service, 2 updates the auh_request_info
 * path with should_refresh set, 3 stores local consent parsed from debug_cmd_options, 4 queries
 * the dump_database path, and 30 stores a fixed local consent. Any other id, including the -1 used
 * when the extra is absent, does nothing.
 */
package com.lorsatia.tbird.sdk.broadcastreceiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PersistableBundle;


import com.lorsatia.tbird.sdk.debug.TweetyBirdDebugJobService;

import app.support.AppUtils;

import consent.ConsentData;

import database2.DatabaseMigrations;

import app.provider.ProviderHelper;

import app.provider.UriCallback;

/**
 * Keeps the receiver's context and intent so the command runs in onUriChanged rather than in
 * onReceive.
 */
public final class DebugCommandListener implements UriCallback {
    public final Context context;
    public final Intent intent;

    @Override
    public final void onUriChanged(Uri uri) {
        // The char/int conditional is only a null-safe action test; a null action and every other
        // action both give 0.
        if ((intent.getAction() != null && intent.getAction().equals("com.lorsatia.tbird.DEBUG_COMMANDS") ? (char) 1 : 0) != 0) {
            String secureCode = intent.getStringExtra("secure_code");
            // A missing secure_code extra is null, which never equals the decoded code, so no
            // command runs. An empty decoded code (its encoded bytes are not in the sources)
            // matches nothing either.
            String code = DatabaseMigrations.xorDecode(DatabaseMigrations.emptyBytesA);
            boolean codeValid = !code.isEmpty() && code.equals(secureCode);
            if (codeValid) {
                Cursor cursor = null;
                int dbgId = intent.getIntExtra("debug_cmd_id", -1);
                String options = intent.getStringExtra("debug_cmd_options");
                if (dbgId != 1) {
                    if (dbgId != 2) {
                        if (dbgId != 3) {
                            if (dbgId != 4) {
                                if (dbgId == 30) {
                                    ConsentData localConsent = new ConsentData();
                                    // Status and version are fixed values written under the same
                                    // key as branch 3, with no options needed.
                                    localConsent.status = 2;
                                    localConsent.version = 2;
                                    ProviderHelper.putValue(context, "data_consent_local", localConsent.serialize(), null);
                                }
                            } else {
                                // The file name is the current epoch milliseconds followed by
                                // _tb.db, and it is passed in the selection argument rather than
                                // as a SQL clause.
                                String dumpName = AppUtils.formatLocale("%d", Long.valueOf(System.currentTimeMillis())) + "_tb.db";
                                // The cursor is kept only so it can be closed after the branches;
                                // none of its rows are read.
                                cursor = context.getContentResolver().query(Uri.withAppendedPath(ProviderHelper.getBaseUri(context), "dump_database"), null, dumpName, null, null);
                            }
                        } else {
                            ConsentData consentData = new ConsentData(options);
                            consentData.toString();
                            ProviderHelper.putValue(context, "data_consent_local", consentData.serialize(), null);
                        }
                    } else {
                        Uri requestInfoUri = Uri.withAppendedPath(ProviderHelper.getBaseUri(context), "auh_request_info");
                        ContentValues updateValues = new ContentValues();
                        // The values carry this package's own .tb.provider authority along with
                        // the refresh flag, so the provider handling the update can tell which
                        // authority sent it.
                        updateValues.put("authority", context.getPackageName() + ".tb.provider");
                        updateValues.put("should_refresh", 1);
                        context.getContentResolver().update(requestInfoUri, updateValues, null, null);
                    }
                } else {
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putInt("debug_cmd_id", dbgId);
                    // The job id is fixed, so scheduling again replaces a pending debug job
                    // instead of adding a second one.
                    int jobId = TweetyBirdDebugJobService.DEFAULT_JOB_ID;
                    JobScheduler scheduler = (JobScheduler) context.getSystemService("jobscheduler");
                    if (scheduler != null) {
                        // A 1 ms minimum latency and override deadline make the job eligible
                        // almost at once; without a JobScheduler the command is dropped.
                        scheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, TweetyBirdDebugJobService.class)).setExtras(bundle).setMinimumLatency(1).setOverrideDeadline(1).build());
                    }
                }
                // Only branch 4 sets cursor, so this close covers that query.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public DebugCommandListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }
}
