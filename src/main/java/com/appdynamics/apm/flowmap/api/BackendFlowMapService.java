/*
 * Returns flow map details for one backend, named by a flow item identifier rather than a numeric
 * id, over a time range, with a flag and an id for baseline data.
 */
package com.appdynamics.apm.flowmap.api;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface BackendFlowMapService {

    ApplicationPerformanceDetails getBackendFlowMapData(TransactionFlowItemIdentifier backendIdentifier, boolean returnBaselineData, long baselineId, TimeRangeSpecifier requestMetricQueryTime) throws ServerException;
}
