package com.appdynamics.metric.query.blitz;

import com.appdynamics.blitz.shared.constants.BlitzAgentType;

import java.util.Collection;
import java.util.Map;

/**
 * Metric queries answered by the Blitz metric store.
 */
public interface BlitzMetricQueryManager {

    /**
     * The nodes of the account that reported metrics within the retention period (in the unit
     * of the node retention setting), by agent type.
     */
    Map<BlitzAgentType, Collection<Long>> getLivingNodes(long accountId, int nodeRetentionPeriod);

    /**
     * The nodes of the account, by agent type, that are not among the reported nodes of that
     * type: the managed nodes for a soft delete, the historical nodes otherwise.
     */
    Map<BlitzAgentType, Collection<Long>> findNodesToDeleteIfNoDataPresent(long accountId, boolean softDelete,
                                                                          Map<BlitzAgentType, Collection<Long>> reportedNodes);
}
