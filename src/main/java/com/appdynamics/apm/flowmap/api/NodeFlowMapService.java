/*
 * Gives two views of one application component node. The first is its flow map details over a time
 * range, with a flag and id for baseline data. The second is a list of its exit stats, which takes
 * no time range.
 */
package com.appdynamics.apm.flowmap.api;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.List;

public interface NodeFlowMapService {

    ApplicationPerformanceDetails getNodeFlowMapData(long appComponentNodeId, boolean returnBaselineData, long baselineId, TimeRangeSpecifier range) throws ServerException;

    List<ApplicationComponentExitStats> getNodeExitData(long appComponentNodeId) throws ServerException;
}
