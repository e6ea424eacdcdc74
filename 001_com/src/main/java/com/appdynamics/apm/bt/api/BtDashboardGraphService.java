package com.appdynamics.apm.bt.api;

import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

public interface BtDashboardGraphService {

    DashboardGraphData getApplicationDashboardGraphData(long entityId, TimeRangeSpecifier timeRangeSpecifier, long baselineId, boolean useBaseline, int maxNumDataPoints);

    DashboardGraphData getApplicationComponentDashboardGraphData(TransactionFlowItemIdentifier flowItemIdentifier, TimeRangeSpecifier timeRangeSpecifier, long baselineId, boolean useBaseline, int maxNumDataPoints);

    DashboardGraphData getApplicationComponentNodeDashboardGraphData(long entityId, TimeRangeSpecifier timeRangeSpecifier, long baselineId, boolean useBaseline, int maxNumDataPoints);

    DashboardGraphData getBtDashboardGraphData(long entityId, TimeRangeSpecifier timeRangeSpecifier, long baselineId, boolean useBaseline, int maxNumDataPoints);

    DashboardGraphData getApplicationDashboardGraphData(long applicationId, TimeRangeSpecifier timeRange, long baselineId, boolean arg);

    DashboardGraphData getApplicationComponentDashboardGraphData(TransactionFlowItemIdentifier componentIdentifer, TimeRangeSpecifier timeRange, long baselineId, boolean arg);

    DashboardGraphData getApplicationComponentNodeDashboardGraphData(long applicationComponentNodeId, TimeRangeSpecifier timeRange, long arg, boolean arg3);

    DashboardGraphData getBtDashboardGraphData(long transactionId, TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData);

    DashboardGraphData[] getBtsDashboardGraphDataArray(long[] businessTransactionIds, TimeRangeSpecifier timeRange, long baselineId, boolean arg);

    DashboardGraphData getBtNodeDashboardGraphData(long transactionId, TimeRangeSpecifier timeRange, long baselineId, long arg, boolean arg4);
}
