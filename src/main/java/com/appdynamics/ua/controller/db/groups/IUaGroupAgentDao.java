package com.appdynamics.ua.controller.db.groups;

import java.util.Collection;
import java.util.List;

/**
 * Reads which groups universal agents belong to.
 */
public interface IUaGroupAgentDao {

    List<UaGroupAgentEntity> findByAccountIdAndAgentIds(long accountId, Collection<Long> agentIds);
}
