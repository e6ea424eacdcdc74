/*
 * Returns flow map performance details for the whole account over one time range, and reports
 * failures as ServerException.
 */
package com.appdynamics.apm.flowmap.api;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AccountPerformanceDetails;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface AccountFlowMapService {

    AccountPerformanceDetails getAccountFlowMapData(TimeRangeSpecifier timeRange) throws ServerException;
}
