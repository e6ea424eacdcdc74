package com.appdynamics.controller.api.sim.metrics;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricConfigMap;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Maps machine metrics onto SIM tiers and nodes. Lookups are keyed by customer or account id
 * together with a machine id. Only deleteMetricConfigMapsByMetricIdsAsync declares
 * ServerException, so callers of the other methods handle no checked exception. Both delete
 * methods are named Async. The machine-metric queries report what is currently registered, so
 * results can change between two calls.
 */
public interface ISimMetricConfigMapManager {

    /**
     * Return the ids of all of the apps for which the machine should be registered. These apps are the app that
     * contains the nodes that the machine is running and the system monitoring app that will be the output metric
     * sink.
     *
     * @param accountId The account in which the machine is registered.
     * @param machineId The id of the machine for which the node has been registered.
     * @return All of the app ids to which the machine metrics will be registered.
     */
    Collection<Long> getAppIdsForMachineMetricRegistration(long accountId, long machineId);

    /**
     * Deletes metric config maps that reference a particular UI-level entity. This isn't a full implementation because
     * once a metric is mapped onto something it is always mapped onto it. Whatever entity it is mapped onto is static
     * so this doesn't need to be supported at the moment. So will only allow SWATM to pass in a SMN or a SMT and thus
     * it will be full implemented here.
     *
     * @param entityId The entity id for the entity to delete.
     * @param entityType The entity type for the entity to delete.
     * @param customerId The customerId for which this entity exists.
     */
    public void deleteByEntityIdAsync(long entityId, EntityType entityType, long customerId);

    /**
     * Delete all of the metric config maps that refer to a metric within a set of metrics.
     */
    public void deleteMetricConfigMapsByMetricIdsAsync(Set<Long> metricIds) throws ServerException;

    /**
     * Returns all of the machine metric types that are mapped onto tiers and nodes in SIM.
     *
     * @return List of metric config maps that describes the mapping from machine metrics to tier and nodes.
     */
    List<MetricConfigMap> getAllMachineMetricConfigMaps();

    /**
     * Returns all of the metric ids that currently map onto the node with associated with the node id.
     *
     * @param nodeId The nodeId for which to get the metric ids that map onto it.
     * @return All of the metric ids that are mapped onto the node.
     */
    Set<Long> getMetricIdsForMachine(long nodeId);

    /**
     * Returns true iff there is a machine metric registered at the path specified and there is a node registered with
     * the specified parameter.
     *
     * @param customerId    The CustomerId under which to search for this registration.
     * @param machineId The machine id
     * @param metricPath    The metric path to check
     * @return True if there are any metrics registered with the complete metric path.
     */
    public boolean metricHierarchyPathExists(long customerId, long machineId, String metricPath);
}
