/*
 * Single lookup of an account's agents by a collection of names.
 */
package com.appdynamics.ua.controller.db.agents;

import java.util.Collection;
import java.util.List;

/**
 * Reads the stored universal agents.
 */
public interface IUaAgentDao {

    List<UaAgentEntity> findByAccountIdAndAgentNames(long accountId, Collection<String> agentNames);
}
