package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Flow map queries at the business transaction level.
 */
public interface BTFlowMapService {

    /**
     * Get BTObject Flow map Data
     * @param btId the business txn id
     * @param returnBaselineData to return baseline data or not
     * @param baselineId baselineId if it is not -1
     * @param requestMetricQueryTime the time range
     * @return BusinessTransactionObjectPerformanceDetails for a BTObject
     * @throws ServerException for bad request
     */
    BusinessTransactionObjectPerformanceDetails getBusinessTransactionObjectFlowMapData(long btId, boolean returnBaselineData, long baselineId, TimeRangeSpecifier requestMetricQueryTime)
        throws ServerException;

    /**
     * Get BTObject CallGraphStats
     * @param btId business txn id
     * @param appComponentId application component id
     * @param returnBaselineData to return baseline data or not
     * @param requestMetricQueryTime the time range
     * @return BTCallGraphStats
     * @throws ServerException for bad request
     */
    BTCallGraphStats getBusinessTransactionCallGraphStats(long btId, long appComponentId, boolean returnBaselineData, TimeRangeSpecifier requestMetricQueryTime)
        throws ServerException;

    /**
     * Populate BTComponentStats from the MetricNode
     * @param componentNode MetricNode contain MetricData query result
     * @return BTComponentCallGraphStats
     */
    BTComponentCallGraphStats handleBTComponentMetricNode(MetricNode componentNode);

    /**
     * Populate BTComponentStats(federated app component) from the MetricNode
     * @param componentNode MetricNode contain MetricData query result
     * @return BTComponentCallGraphStats
     */
    BTComponentCallGraphStats handleFederatedBTMetricNode(MetricNode componentNode);
}
