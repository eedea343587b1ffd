/*
 * WorkManager worker whose work finishes at once with success. Its constructor builds an
 * ExportNotifier from the application context but keeps no reference to it.
 */
package com.lorsatia.appsupport.dataexport.ready;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import com.sdk.support.export.notify.ExportNotifier;

/**
 * WorkManager ListenableWorker that checks the status of the active exports.
 */
public final class StatusCheckWorker extends ListenableWorker {
    public final Context appContext;

    public StatusCheckWorker(Context context, WorkerParameters workerParameters) {
        // Both the base class and the field get the application context, so the worker holds no
        // activity or receiver context.
        super(context.getApplicationContext(), workerParameters);

        appContext = context.getApplicationContext();
        new ExportNotifier(this.appContext);
    }

    @Override
    public ListenableFuture<Result> startWork() {

        // The resolver completes the future with success before getFuture returns, so WorkManager
        // sees the work as already done.
        ListenableFuture<Result> future = CallbackToFutureAdapter.getFuture(
                new CallbackToFutureAdapter.Resolver<Result>() {
                    @Override
                    public Object attachCompleter(CallbackToFutureAdapter.Completer<Result> completer) {
                        completer.set(Result.success());
                        // The adapter uses the returned object only as a debug label, so null is
                        // acceptable.
                        return null;
                    }
                });

        return future;
    }
}
