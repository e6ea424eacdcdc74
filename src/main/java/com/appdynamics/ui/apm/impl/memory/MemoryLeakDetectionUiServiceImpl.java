/*
 * Passes UI requests for a node's leak detection straight to controller managers fetched from the
 * base class's service locator. The only work done here is turning a URL time-range string into a
 * time range and unpacking a metric query object into the manager's arguments.
 */
package com.appdynamics.ui.apm.impl.memory;

import com.appdynamics.ui.api.apm.dto.MetricQueryData;
import com.appdynamics.ui.api.apm.memory.MemoryLeakDetectionUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.MemoryObjectStats;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Automatic leak detection of a node: the collections the agent tracks, their metrics, and
 * deleting tracked collections (application diagnostic data).
 */
public class MemoryLeakDetectionUiServiceImpl extends AUiService implements MemoryLeakDetectionUiService {

    @Override
    public MemoryObjectStats[] getAutoDiscoveredMemoryObjectStats(long nodeId, String timeRangeString) throws ServerException {
        // The base class parses the URL time-range string before the manager sees it.
        return getUIServiceLocator().getHealthMetricManager().getAutoDiscoveredMemoryObjectStats(nodeId,
                getTimeRangeFromUrlParam(timeRangeString));
    }

    @Override
    public MetricData[] getMetricDataByName(MetricQueryData queryData) throws ServerException {
        // The query's rollup and aggregate flags are passed on unchanged, so the manager decides
        // what they do.
        return getUIServiceLocator().getMetricQueryManager().getMetricDataByName(queryData.getAppId(), queryData.getMetricNames(),
                queryData.getScope(), queryData.getTimeRangeSpecifier(), queryData.isRollupDataPoints(),
                queryData.isAggregateMetrics());
    }

    @Override
    public ApplicationDiagnosticData[] deleteApplicationDiagnosticDatas(long... doIds) throws ServerException {
        return getUIServiceLocator().getApplicationDiagnosticDataManager().deleteApplicationDiagnosticDatas(doIds);
    }
}
