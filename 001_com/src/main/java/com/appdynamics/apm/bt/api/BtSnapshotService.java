package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;

public interface BtSnapshotService {

    void setSnapshotEvaluationInterval(long applicationId, int arg);

    void setApplicationSnapshotCollectionPolicy(long applicationId, SnapshotCollectionPolicy snapsCollectionPolicy, boolean applyToAllTransactions, boolean arg);

    void setSnapshotQuietTimePostSlaFailure(long applicationId, int quietTimeInMinutes);

    void setSnapshotCollectionPolicyForTransactions(SnapshotCollectionPolicy snapsCollectionPolicy, long[] businessTransactionIds);

    void collectOnDemandSnapshotsForTransactions(int durationInMinutes, int snapshotsPerMinute, long[] businessTransactionIds);
}
