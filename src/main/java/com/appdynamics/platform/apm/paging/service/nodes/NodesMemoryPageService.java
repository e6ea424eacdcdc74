/*
 * Base for node pages limited to one agent type, which is set at construction and read through
 * getAgentType. fetchAllKeys returns the ids of every node of the application that has that agent
 * type. fetchMetadata returns items for a component's nodes when componentId is positive, and
 * otherwise for the application's nodes of that agent type. Both methods need a positive
 * applicationId in the request's query params and throw ValidationException otherwise.
 */
package com.appdynamics.platform.apm.paging.service.nodes;

import com.appdynamics.platform.apm.db.ApplicationComponentNodeDao;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.topology.api.NodeService;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;

import java.util.List;
import java.util.stream.Collectors;

@AS3CodeGen(exclude = true)
public abstract class NodesMemoryPageService<E extends Enum> extends NodesPageService<E, AllAppInfraNodeItem> {

    /**
     * Assigned by the constructor; the public setter can replace it, which changes every later
     * node lookup by agent type.
     */
    private AgentType agentType;

    NodesMemoryPageService(Provider<PageStrategyRegistry> pageStrategyRegistry, IApplicationComponentManagerInternal applicationComponentManager, NodeService nodeService, ApplicationComponentNodeDao applicationComponentNodeDao, AgentType agentType) {
        super(pageStrategyRegistry, applicationComponentManager, nodeService, applicationComponentNodeDao);
        setAgentType(agentType);
    }

    @Override
    public List<Long> fetchAllKeys(PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request) throws ServerException {
        // Missing queryParams, or an applicationId of 0 or less, counts as unset and leads to the
        // ValidationException below.
        if(request.requestFilter.queryParams != null && request.requestFilter.queryParams.applicationId > 0) {
            long applicationId = request.requestFilter.queryParams.applicationId;
            List<ApplicationComponentNodeEntity> nodes = applicationComponentNodeDao.getNodesForAppByAgentType(applicationId, getAgentType());
            // Ids keep the order in which the DAO returns the entities.
            List<Long> nodeIds = nodes.stream().map(node -> node.getId()).collect(Collectors.toList());
            return nodeIds;
        } else {
            throw new ValidationException("ApplicationId is not properly set in the PaginatedRequest");
        }
    }

    @Override
    public List<AllAppInfraNodeItem> fetchMetadata(PaginatedRequest<RequestFilter<AllNodesRequestParam, E>, E> request)
            throws ServerException {
        // Unlike fetchAllKeys, this also checks requestFilter for null before reading queryParams.
        if (request.requestFilter != null &&
                request.requestFilter.queryParams != null &&
                request.requestFilter.queryParams.applicationId > 0) {
            long applicationId = request.requestFilter.queryParams.applicationId;
            long componentId = request.requestFilter.queryParams.componentId;

            List<ApplicationComponentNodeEntity> nodeEntities;
            // A positive componentId selects that component's nodes; this branch does not pass the
            // agent type to the DAO.
            if (componentId > 0) {
                nodeEntities = applicationComponentNodeDao.getApplicationComponentNodesByComponentId(applicationId, componentId);
            } else {
                nodeEntities = applicationComponentNodeDao.getNodesForAppByAgentType(applicationId, getAgentType());
            }

            // Each entity is turned into its DTO and wrapped as an item. No stats are attached
            // here, so stat columns must be filled in by a later step.
            List<AllAppInfraNodeItem> nodes =
                    nodeEntities.stream()
                            .map(AEntity::toDTO)
                            .map(node -> new AllAppInfraNodeItem(node))
                            .collect(Collectors.toList());

            return nodes;
        } else {
            throw new ValidationException("ApplicationId is not properly set in the PaginatedRequest");
        }
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }
}
