package com.velnovel.android.mdm.common.sdk.interfaces.v2;

import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;

/**
 * The async* methods return void, so any result arrives through a callback rather than a return
 * value.
 */
public interface IDebugController
{
    /**
     * Asynchronous call to generate test data
     * @param startTime            - the start date to generate data
     * @param endTime              - the end date to generate data
     * @param minPerDay            - the minimum # of data per day to generate
     * @param maxPerDay            - the maximum # of data per day to generate
     * @param packageNames         - the package names to generate data for
     * @param minAppsPerPackage    - minimum number of apps per package name to generate
     * @param fPsuedoRandomData    - true to generate pseudo-random data
     *  <b>Callback</b> {@link #onDebugGenerateDataComplete}
     */
    void asyncStartDebugDataGeneration(long startTime, long endTime, int minPerDay, int maxPerDay, String[] packageNames, int minAppsPerPackage, boolean fPsuedoRandomData);

    /**
     * Creates app installation events for the given packages
     * @param packageNames - the package names to create the events for
     */
    void asyncCreateAppInstallationEvents(String[] packageNames, int appInstallationEventTypeEnum);

    /**
     * This is the callback named in the Javadoc of asyncStartDebugDataGeneration. It declares
     * RemoteException, so the implementer must expect delivery to fail across processes.
     */
    void onDebugGenerateDataComplete( AutomationTaskEnum automationTaskEnum ) throws RemoteException;
}
