/*
 * Declares, without implementing them, the calls a controller offers for automation callbacks,
 * check-ins, preference and reporting settings, per-uid app open counts, engine and database
 * connection checks, and request cancellation.
 */
package com.velnovel.android.mdm.common.sdk.interfaces;

import android.os.RemoteException;

import com.velnovel.android.mdm.common.sdk.entities.AutomationTaskEnum;
import com.velnovel.android.mdm.common.sdk.entities.CheckInReasonEnum;

import java.util.List;

public interface IBasePhoenixServiceController
{
    /**
     * This is the only method here that declares RemoteException, so callers must catch or
     * propagate it.
     */
    void                onAutomationHelper( AutomationTaskEnum automationTaskEnum ) throws RemoteException;

    void                syncSendCheckInWithReason( CheckInReasonEnum checkInReasonEnum );
    /**
     * Overload adding a boolean onlyIfConnected flag to the single-argument form.
     */
    void                syncSendCheckInWithReason( CheckInReasonEnum checkInReasonEnum, boolean onlyIfConnected );

    String              syncFetchPreference( String preferenceKey, String defaultValue );
    boolean             syncUpdatePreference( String preferenceKey, String preferenceValue );

    boolean             syncGetReportingEnabled();
    void                syncSetReportingEnabled( boolean reportingEnabled );

    /**
     * The uid and both period bounds are passed as long values.
     */
    int                 syncFetchAppOpenCountsForUid( long uid, long startPeriod, long endPeriod );

    void                checkIsConnectedToEngine( );
    void                asyncCheckDatabaseConnection();
    void                onCheckedDatabaseConnection( boolean isConnectedToDatabase );
    boolean             syncCheckDatabaseConnection();

    boolean             syncCancelRequest( String requestKey );
    /**
     * Batch form of the single-key cancel, taking a list of request keys.
     */
    boolean             syncCancelRequests( List<String> requestKeys );
}
