/*
 * Coordinates heartbeat recording and reporting over one storage object built in the constructor.
 * submitHeartBeat queues a HeartBeatStorageTask on the executor to record the current time and
 * version. getTask queues a HeartBeatPayloadTask that drains storage into an encoded string.
 * getStatus decides synchronously whether a submission is due. All three storage users lock on
 * this controller, so recording, draining and the due check never interleave.
 */
package app.heartbeat;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import compat.UnlockChecker;

import inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;

import library.version.VersionInfo;

import storage.HeartBeatStorageImpl;

import tasks.TaskHelper;

/**
 * A heartbeat controller which manipulates heartbeat storage.
 */
public final class HeartBeatController implements TaskProvider, HeartBeatStatusProvider {
    public final Context context;
    public final Executor executor;
    public final Set<HeartBeatComponent> heartBeatInfos;
    public final Provider<HeartBeatStorage> storage;
    public final Provider<VersionInfo> systemInfo;

    public HeartBeatController(
        Context context,
        String pkg,
        Set<HeartBeatComponent> heartBeatInfos,
        Provider<VersionInfo> systemInfo, Executor executor) {
        // The storage is created once and wrapped in a provider that always returns that same
        // instance, so every task and getStatus work on shared state.
        HeartBeatStorage builtStorage = new HeartBeatStorageImpl(context, pkg);
        this.storage = () -> builtStorage;
        this.heartBeatInfos = heartBeatInfos;
        this.executor = executor;
        this.systemInfo = systemInfo;
        this.context = context;
    }

    /**
     * Builds the heartbeat payload on the executor; gives an empty string while the user is locked.
     */
    @Override
    public final Task getTask() {
        // In the locked case storage is neither read nor cleared, so stored heartbeats wait for a
        // later call.
        if (!UnlockChecker.isUnlocked(this.context)) {
            return TaskHelper.forResult("");
        }
        return TaskHelper.call(this.executor, new HeartBeatPayloadTask(this));
    }

    @Override
    @NonNull
    public final synchronized int getStatus() {
        long currentTimeMillis = System.currentTimeMillis();
        HeartBeatStorage heartBeatStorage;
        heartBeatStorage = this.storage.get();
        // Marks storage as submitted before returning 3; otherwise returns 1 and leaves storage
        // unchanged.
        if (heartBeatStorage.shouldSubmit(currentTimeMillis)) {
            heartBeatStorage.markSubmitted();
            return 3;
        }
        return 1;
    }

    public final void submitHeartBeat() {
        // Nothing is recorded when no heartbeat components were registered or the user is still
        // locked; the store itself runs on the executor, not the caller's thread.
        if (this.heartBeatInfos.size() <= 0) {
            TaskHelper.forResult(null);
            return;
        }
        if (!UnlockChecker.isUnlocked(this.context)) {
            TaskHelper.forResult(null);
        } else {
            TaskHelper.call(this.executor, new HeartBeatStorageTask(this));
        }
    }

    public HeartBeatController() {
        throw null;
    }
}
