package com.appdynamics.ui.apm.impl.memory;

import com.appdynamics.ui.api.apm.memory.NodeMemoryUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.MemoryPoolStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.DashboardGraphDataRetriever;

import java.util.Arrays;
import java.util.List;

/**
 * The garbage collected memory pools of a node.
 */
public class NodeMemoryUiServiceImpl extends AUiService implements NodeMemoryUiService {

    /**
     * Each pool's usage, with its usage over the time range in at most as many points as a
     * dashboard graph holds.
     */
    @Override
    public List<MemoryPoolStats> getGcMemoryPoolStats(long nodeId, String timeRangeString) throws ServerException {
        return Arrays.asList(getUIServiceLocator().getHealthMetricManager().getGCMemoryPoolStats(nodeId,
                getTimeRangeFromUrlParam(timeRangeString), DashboardGraphDataRetriever.MAX_DATA_POINTS));
    }
}
