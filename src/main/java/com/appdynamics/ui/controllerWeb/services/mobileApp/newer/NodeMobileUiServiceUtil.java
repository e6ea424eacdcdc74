/*
 * Stateless static helpers that turn application component nodes into mobile DTOs. One helper
 * builds id and name records for either a tier or a whole application. The other builds per-node
 * summaries by combining a health state with performance statistics, using one entity definition
 * per node for both lookups. Values that are absent are left unset instead of defaulted.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.dto.v1.NodeSummaryV1;
import com.appdynamics.mobileapp.dto.v4.RecordV4;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IHealthMetricsManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.util.ArrayList;
import java.util.List;

public class NodeMobileUiServiceUtil {

    /**
     * A tierId above zero selects that tier's nodes. Zero or a negative value falls back to every
     * node of the application; for example, tierId 0 lists all of applicationId's nodes.
     */
    public static RecordV4[] getNodeNamesByAppIdAndTierV4(final IApplicationComponentManager manager, final long applicationId, final long tierId) throws ServerException {

        ApplicationComponentNode[] applicationComponentNodes;
        if (tierId > 0) {
            applicationComponentNodes = manager.getApplicationComponentNodesByComponentId(tierId);
        } else {
            applicationComponentNodes = manager.getApplicationComponentNodesByApplicationId(applicationId);
        }

        // The array is sized to the node count, and i follows iteration order, so record k
        // corresponds to node k.
        RecordV4[] nodeObjects = new RecordV4[applicationComponentNodes.length];
        int i = 0;
        for (ApplicationComponentNode node : applicationComponentNodes) {
            RecordV4 recordV4 = new RecordV4();
            recordV4.setId(node.getId());
            recordV4.setName(node.getName());
            nodeObjects[i++] = recordV4;
        }
        return nodeObjects;
    }

    /**
     * Makes two service calls per node, in input order, and returns one summary per node. Stats
     * that are missing leave the matching fields unset rather than failing.
     */
    public static NodeSummaryV1[] getNodeSummaries(final IApplicationPerformanceService applicationPerformanceService, final IHealthMetricsManager healthMetricsManager, final ApplicationComponentNode[] applicationComponentNodes, final TimeRangeSpecifier timeRange, final long applicationId) throws ServerException {
        List<NodeSummaryV1> nodeSummaries = new ArrayList<NodeSummaryV1>();

        for (ApplicationComponentNode applicationComponentNode : applicationComponentNodes) {
            NodeSummaryV1 nodeSummary = new NodeSummaryV1();
            nodeSummary.setName(applicationComponentNode.getName());
            nodeSummary.setId(applicationComponentNode.getId());

            // The same entity definition identifies the node to both the performance lookup and
            // the health lookup.
            EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, applicationComponentNode.getId());

            PerformanceRequestStats performanceRequestStats = applicationPerformanceService.getPerformanceRequestStatsforApplicationInfrastructure(applicationId, timeRange, entityDef);

            HealthMetricStats healthMetricStats = healthMetricsManager.getHealthMetricStats(entityDef, timeRange, false, true);

            // State is set only when health stats exist; it is stored as the enum constant's name.
            if (healthMetricStats != null) {
                nodeSummary.setState(healthMetricStats.getState().name());
            }

            if (performanceRequestStats != null) {
                PerformanceStats performanceStats = performanceRequestStats.getPerformanceStats();

                if (performanceStats != null) {
                    // Each metric is copied only when present, so a single missing metric does not
                    // block the others.
                    if (performanceStats.getNumberOfCalls() != null) {
                        nodeSummary.setNumberOfCalls(performanceStats.getNumberOfCalls().getValue());
                    }
                    if (performanceStats.getCallsPerMinute() != null) {
                        nodeSummary.setCallsPerMinute(performanceStats.getCallsPerMinute().getValue());
                    }
                    if (performanceStats.getErrorsPerMinute() != null) {
                        nodeSummary.setErrorsPerMinute(performanceStats.getErrorsPerMinute().getValue());
                    }
                    if (performanceStats.getNumberOfErrors() != null) {
                        nodeSummary.setNumberOfErrors(performanceStats.getNumberOfErrors().getValue());
                    }
                    if (performanceStats.getAverageResponseTime() != null) {
                        nodeSummary.setAverageResponseTime(performanceStats.getAverageResponseTime().getValue());
                    }
                }
            }

            nodeSummaries.add(nodeSummary);
        }

        return nodeSummaries.toArray(new NodeSummaryV1[nodeSummaries.size()]);
    }

}
