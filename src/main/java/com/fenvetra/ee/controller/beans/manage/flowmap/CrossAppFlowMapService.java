package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ICrossAppExitCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ICrossAppFlowMapEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IFederatedAppExitCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IFederatedAppFlowMapEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.Map;

/**
 * Cross-App Flow Map Service for shared querying/handling behavior between the BT & Application levels
 */
public interface CrossAppFlowMapService {

    /**
     * Populate all extra information for {@link com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ICrossAppFlowMapEntry}
     * types. 
     *
     * @param flowMapEntries
     * @throws ServerException
     */
    public void populateExtraCrossAppInfoForFlowMapEntry(Collection<? extends ICrossAppFlowMapEntry> flowMapEntries) throws ServerException ;

    /**
     * Populate all extra information for {@link com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ICrossAppExitCallInfo}
     * types. 
     *
     * @param exitStats
     * @throws ServerException
     */
    public void populateExtraCrossAppInfoForExitCall(Collection<? extends ICrossAppExitCallInfo> exitStats) throws ServerException;

    /**
     * For the given application, fetches the downstream call graph metrics from cross-app calls to the metrics
     * service and populates the given Flow Stats objects.
     *
     * @param btId
     * @param applicationId
     * @param returnBaselineData
     * @param componentLevelStatsPopulated
     * @param compExitStatsPopulated
     * @param requestMetricQueryTime
     * @throws ServerException
     */
    public void fetchAsyncDownstreamAppBTMetrics(long btId, long applicationId, boolean returnBaselineData,
                                                 Map<TransactionFlowItemIdentifier, BTComponentStats> componentLevelStatsPopulated,
                                                 Map<TransactionFlowItemIdentifier, Collection<BTExitPointStats>> compExitStatsPopulated,
                                                 TimeRangeSpecifier requestMetricQueryTime) throws ServerException;

    /**
     * For the given application, fetches the warmed up downstream cross-app metrics from the metrics service
     * and populates the given query scaffold objects.
     *
     * @param requestedApplicationId The application that is requesting the downstream details
     * @param queryScaffold Pre-populated warmed-up query scaffold
     * @throws ServerException
     */
    void fetchAsyncDownstreamAppMetrics(long requestedApplicationId, AppFlowMapQueryScaffold queryScaffold) throws ServerException;

    /**
     * Handle the federated app metrics of the given application component node
     * @param requestedAppComponentNode metric node of the requested application component
     * @param queryScaffold query scaffold to populate
     */
    void handleFederatedAppMetrics(MetricNode requestedAppComponentNode, AppFlowMapQueryScaffold queryScaffold) throws ServerException;

    /**
     * Returns true if cross-app calls should be resolved for the current account.
     * @return true/false
     * @throws ServerException
     */
    boolean shouldResolveCrossAppCallsForCurrentAccount() throws ServerException;

    /**
     * Populate extra federated app information for the given exit calls.
     * @param federatedAppStats
     */
    void populateExtraFederatedAppInfoForExitCall(Collection<? extends IFederatedAppExitCallInfo> federatedAppStats) throws ServerException;

    /**
     * Populate extra federated app information for the given flow map entries.
     * @param federatedAppStats
     */
    void populateExtraFederatedAppInfoForFlowMapEntry(Collection<? extends IFederatedAppFlowMapEntry> federatedAppStats) throws ServerException;
}
