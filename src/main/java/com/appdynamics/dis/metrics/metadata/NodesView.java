/*
 * Node lookups of a backend by machine, tier or node id, plus the agent of a node. Two of the
 * queries return an rx Observable of an Optional instead of a direct value.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.Agent;
import com.appdynamics.dis.metrics.MetricMappingType;
import com.appdynamics.dis.metrics.Node;
import com.google.common.base.Optional;
import java.util.List;
import java.util.Set;
import rx.Observable;

public interface NodesView {

    List<Node> findByMachineId(String backendId, int machineId);

    Set<Node> findByTierId(String backendId, int tierId);

    Observable<Optional<Node>> findAssociatedSimNode(String backendId, int machineId);

    Optional<Node> findById(String backendId, int nodeId);

    Optional<Agent> findAgentForNodeId(String backendId, int nodeId);

    /**
     * This uses the metrics-package MetricMappingType, not the metadata enum of the same name.
     */
    Observable<Optional<MetricMappingType>> findMappingStrategy(String backendId, int nodeId);
}
