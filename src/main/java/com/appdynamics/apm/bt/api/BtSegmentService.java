/*
 * Declares statistics lookups for business transaction segments. Each lookup is bounded by a
 * TimeRangeSpecifier and may throw ServerException. Five return BTSegmentStats arrays, keyed by a
 * component identifier, a caller and callee pair of flow item identifiers, or a node id. The sixth
 * returns FederatedComponentCallPerformanceStats for a federation link.
 */
package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTSegmentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedComponentCallPerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface BtSegmentService {

    BTSegmentStats[] getBtSegmentApplicationComponentStats(TransactionFlowItemIdentifier componentIdentifier, TimeRangeSpecifier range) throws ServerException;

    BTSegmentStats[] getBtSegmentApplicationComponentExitStats(TransactionFlowItemIdentifier callerComponentId, TransactionFlowItemIdentifier calledComponentId, TimeRangeSpecifier range) throws ServerException;

    /**
     * The node-level variants take a raw long node id instead of a TransactionFlowItemIdentifier.
     * The exit variant pairs that id with an identifier for the called component.
     */
    BTSegmentStats[] getBtSegmentApplicationComponentNodeStats(long appComponentNodeId, TimeRangeSpecifier range) throws ServerException;

    BTSegmentStats[] getBtSegmentApplicationComponentNodeExitStats(long callerAppComponentNodeId, TransactionFlowItemIdentifier calledComponentId, TimeRangeSpecifier range) throws ServerException;

    BTSegmentStats[] getFederationBtSegmentLinkStats(TransactionFlowItemIdentifier callerEntityId, TransactionFlowItemIdentifier calleeEntityId, TimeRangeSpecifier range) throws ServerException;

    FederatedComponentCallPerformanceStats[] getFederationComponentLinkStats(TransactionFlowItemIdentifier callerEntityId, TransactionFlowItemIdentifier calleeEntityId, TimeRangeSpecifier range) throws ServerException;
}
