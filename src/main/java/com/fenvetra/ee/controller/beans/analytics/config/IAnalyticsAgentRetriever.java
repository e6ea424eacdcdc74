/*
 * Exposes all agents as AgentEntity objects; IAnalyticsAgentManager extends it to add its other
 * operations.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AgentEntity;

import java.util.List;

public interface IAnalyticsAgentRetriever {
    List<AgentEntity> getAllAgentEntities() throws ServerException;
}
