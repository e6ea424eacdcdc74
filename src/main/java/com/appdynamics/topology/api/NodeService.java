package com.appdynamics.topology.api;

import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.List;

public interface NodeService {
    /**
     * Get the nodes for the specified node ids.
     *
     * @param nodeIds - The list of node ids for which the nodes must be returned.
     * @return The nodes.
     */
    ApplicationComponentNode[] getApplicationComponentNodesByIds(List<Long> nodeIds) throws ServerException;

    /**
     * Takes the same List as getApplicationComponentNodesByIds but returns a Collection and
     * declares no ServerException.
     */
    Collection<ApplicationComponentNode> getNodesByIdsInParameterSequence(List<Long> nodeIds);

}
