package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.apm.flowmap.api.MetricWrapperForFlowMapQueries;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AccountLevelFlowMapEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentExitStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedAccountLevelFlowMapNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service to handle all cross application calls
 */
public interface CrossAppMetricService {

    /**
     * Handles the cross application metrics for the Account Level FlowMap.
     *
     * @param metricAppId
     * @param accountLevelFlowMapRespDTO
     * @param federatedAccountLevelFlowMapRespDTO
     * @param accountLevelCompExitCallsRespDTO
     * @param metricsToQuery
     * @param applicationContentNodes
     * @param appIdVsSharedBackendIds
     *
     * @throws ServerException
     **/
    void handleCrossAppMetrics(long metricAppId,
                               Map<EntityDefinition, AccountLevelFlowMapEntry> accountLevelFlowMapRespDTO,
                               Map<EntityDefinition, FederatedAccountLevelFlowMapNode> federatedAccountLevelFlowMapRespDTO,
                               Map<EntityDefinition, List<ApplicationComponentExitStats>> accountLevelCompExitCallsRespDTO,
                               List<MetricWrapperForFlowMapQueries> metricsToQuery,
                               AppFlowMapMetricNodes applicationContentNodes,
                               Map<Long, Set<Long>>  appIdVsSharedBackendIds)
    throws ServerException;
}
