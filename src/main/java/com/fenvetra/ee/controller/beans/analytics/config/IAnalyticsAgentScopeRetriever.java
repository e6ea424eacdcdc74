/*
 * Entity-level scope queries: checking whether one agent is in a scope, resolving a scope's agent
 * ids against a caller-supplied agent list, listing every scope entity, and dropping all scope
 * mappings for one agent.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.analytics.config.AnalyticsAgentScopeEntity;

import java.util.List;
import java.util.Set;

public interface IAnalyticsAgentScopeRetriever {
    boolean isAgentInScope(long agentId, AnalyticsAgentScopeEntity analyticsAgentScopeEntity) throws ServerException;

    /**
     * Returns a Set, so each agent id appears at most once even if several rules match it.
     */
    Set<Long> getAllAgentIdsForScope(AnalyticsAgentScopeEntity agentScope, List<AgentEntity> allAgentEntities) throws ServerException;

    List<AnalyticsAgentScopeEntity> getAllScopeEntities() throws ServerException;

    void removeAgentScopeMappings(long agentId) throws ServerException;
}
