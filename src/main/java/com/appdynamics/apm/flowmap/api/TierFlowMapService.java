/*
 * Returns flow map details for one tier, named by a flow item identifier, over a time range, with
 * a flag and an id for baseline data; errors come as ServerException.
 */
package com.appdynamics.apm.flowmap.api;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface TierFlowMapService {

    ApplicationPerformanceDetails getTierFlowMapData(TransactionFlowItemIdentifier identifier, boolean returnBaselineData, long baselineId, TimeRangeSpecifier range) throws ServerException;
}
