/*
 * Contract for fetching entity records by id, mostly in pairs. A single-id lookup may declare the
 * checked ServerException. A batch lookup takes a Set of ids and returns a Map with Long keys, and
 * none of the batch forms declares a checked exception.
 */
package com.appdynamics.metric.query.spi;

import com.appdynamics.metadata.protobuf.generated.AddProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.metadata.protobuf.generated.JMXInstanceNameProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface TemporaryMetricEntityLookupControllerBeansBridge {

    List<ApplicationComponentNode> getApplicationComponentNodes(long appId, long componentId);

    ABusinessTransactionObject getAbtById(long id) throws ServerException;

    BTProto.BT getBtById(long id) throws ServerException;

    Map<Long, BTProto.BT> getBtsById(Set<Long> ids);

    ApplicationProto.Application getAppById(long appId) throws ServerException;

    TierProto.Tier getTierById(long tierId) throws ServerException;

    Map<Long, TierProto.Tier> getTiersById(Set<Long> tierIds);

    NodeProto.Node getNodeById(long nodeId) throws ServerException;

    Map<Long, NodeProto.Node> getNodesById(Set<Long> nodeIds);

    Set<Long> getNodeIdsByTierId(long tierId);

    /**
     * Batch form of getNodeIdsByTierId: a Set of tier ids goes in, and a Map from Long keys to
     * Sets of node ids comes out.
     */
    Map<Long, Set<Long>> getNodeIdsByTierIds(Set<Long> tierIds);

    ApplicationComponentNode getApplicationComponentNodeById(long nodeId) throws ServerException;

    JMXInstanceNameProto.JMXInstanceName getJmxInstanceNameById(long jmxInstanceId);

    Map<Long, JMXInstanceNameProto.JMXInstanceName> getJmxInstanceNamesById(Set<Long> jmxInstanceIds);

    /**
     * Same signature as MetricNodeTraversal.getMetricsRecursively, which is documented to return
     * the metrics of the node and of all nodes below it, depth first.
     */
    List<MetricProto.Metric> getMetricsRecursively(MetricNode metricNode);

    UnresolvedBackendCallInfo getBackendCall(long backendCallId) throws ServerException;

    AddProto.Add getApplicationDiagnosticDataSummary(long addId) throws ServerException;

    /**
     * Overload of the single-id form above. Passing a Set gives a Map with Long keys, and unlike
     * the single form it declares no checked exception.
     */
    Map<Long, AddProto.Add> getApplicationDiagnosticDataSummary(Set<Long> addIds);

    TierProto.Tier getTierByEntity(EntityType entityType, long entityId);

    Map<Long, TierProto.Tier> getTiersByEntities(EntityType entityType, Set<Long> entityIds);

    /**
     * Returns Optional rather than a bare Long, so a machine instance can have no matching node.
     * The batch form returns a plain Map<Long, Long>.
     */
    Optional<Long> getSimNodeIdForMachineInstanceId(long machineId);

    Map<Long, Long> getSimNodeIdsForMachineInstanceIds(Set<Long> machineIds);

    ApplicationDiagnosticDataType getAddType(EntityType entityType);
}
