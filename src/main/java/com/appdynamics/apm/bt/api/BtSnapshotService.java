/*
 * Declares snapshot setting calls, all void and all able to throw ServerException. Three take an
 * application id, and two take an array of business transaction ids.
 */
package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface BtSnapshotService {

    void setSnapshotEvaluationInterval(long applicationId, int evaluationIntervalInMinutes) throws ServerException;

    void setApplicationSnapshotCollectionPolicy(long applicationId, SnapshotCollectionPolicy snapsCollectionPolicy, boolean applyToAllTransactions, boolean background) throws ServerException;

    void setSnapshotQuietTimePostSlaFailure(long applicationId, int quietTimeInMinutes) throws ServerException;

    void setSnapshotCollectionPolicyForTransactions(SnapshotCollectionPolicy snapsCollectionPolicy, long[] businessTransactionIds) throws ServerException;

    /**
     * Takes its duration and rate as ints together with the id array, so one call covers every
     * listed transaction.
     */
    void collectOnDemandSnapshotsForTransactions(int durationInMinutes, int snapshotsPerMinute, long[] businessTransactionIds) throws ServerException;
}
