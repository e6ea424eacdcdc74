package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTSegmentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedComponentCallPerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

public interface BtSegmentService {

    BTSegmentStats[] getBtSegmentApplicationComponentStats(TransactionFlowItemIdentifier componentIdentifier, TimeRangeSpecifier range);

    BTSegmentStats[] getBtSegmentApplicationComponentExitStats(TransactionFlowItemIdentifier callerComponentId, TransactionFlowItemIdentifier calledComponentId, TimeRangeSpecifier range);

    BTSegmentStats[] getBtSegmentApplicationComponentNodeStats(long appComponentNodeId, TimeRangeSpecifier range);

    BTSegmentStats[] getBtSegmentApplicationComponentNodeExitStats(long callerAppComponentNodeId, TransactionFlowItemIdentifier calledComponentId, TimeRangeSpecifier range);

    BTSegmentStats[] getFederationBtSegmentLinkStats(TransactionFlowItemIdentifier callerEntityId, TransactionFlowItemIdentifier calleeEntityId, TimeRangeSpecifier range);

    FederatedComponentCallPerformanceStats[] getFederationComponentLinkStats(TransactionFlowItemIdentifier callerEntityId, TransactionFlowItemIdentifier calleeEntityId, TimeRangeSpecifier range);
}
