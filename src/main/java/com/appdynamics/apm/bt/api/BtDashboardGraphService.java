package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Contract for dashboard graph data for an application, a tier, a node, or a business transaction
 * alone or on one node, over a time range and against a baseline id. The first four methods cap
 * the result with maxNumDataPoints; the overloads after them take a returnBaselineData flag
 * instead.
 */
public interface BtDashboardGraphService {

    /**
     * This group takes useBaseline and a maximum number of data points.
     */
    DashboardGraphData getApplicationDashboardGraphData(long entityId, TimeRangeSpecifier timeRangeSpecifier, long baselineId, boolean useBaseline, int maxNumDataPoints) throws ServerException;

    DashboardGraphData getApplicationComponentDashboardGraphData(TransactionFlowItemIdentifier flowItemIdentifier, TimeRangeSpecifier timeRangeSpecifier, long baselineId, boolean useBaseline, int maxNumDataPoints) throws ServerException;

    DashboardGraphData getApplicationComponentNodeDashboardGraphData(long entityId, TimeRangeSpecifier timeRangeSpecifier, long baselineId, boolean useBaseline, int maxNumDataPoints) throws ServerException;

    DashboardGraphData getBtDashboardGraphData(long entityId, TimeRangeSpecifier timeRangeSpecifier, long baselineId, boolean useBaseline, int maxNumDataPoints) throws ServerException;

    /**
     * This group leaves out the point limit and takes a returnBaselineData flag.
     */
    DashboardGraphData getApplicationDashboardGraphData(long applicationId, TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData) throws ServerException;

    DashboardGraphData getApplicationComponentDashboardGraphData(TransactionFlowItemIdentifier componentIdentifer, TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData) throws ServerException;

    DashboardGraphData getApplicationComponentNodeDashboardGraphData(long applicationComponentNodeId, TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData) throws ServerException;

    DashboardGraphData getBtDashboardGraphData(long transactionId, TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData) throws ServerException;

    /**
     * Takes an array of transaction ids and returns an array of graph data.
     */
    DashboardGraphData[] getBtsDashboardGraphDataArray(long[] businessTransactionIds, TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData) throws ServerException;

    DashboardGraphData getBtNodeDashboardGraphData(long transactionId, TimeRangeSpecifier timeRange, long baselineId, long applicationComponentNodeId, boolean returnBaselineData) throws ServerException;
}
