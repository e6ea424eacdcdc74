/*
 * Returns the flow map details of one business transaction snapshot, found by its GUID, for a time
 * range and the given application id.
 */
package com.appdynamics.apm.flowmap.api;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface SnapshotFlowMapService {

    BusinessTransactionObjectPerformanceDetails getBtSnapshotFlowMapData(String snapshotGuid, TimeRangeSpecifier rangeSpecifier, long applicationId) throws ServerException;
}
