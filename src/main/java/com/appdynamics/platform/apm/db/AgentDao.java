/*
 * Lists the ids of agents that belong to an account and whose type matches a given AgentType,
 * wrapping the result in a Guava Optional.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.entity.AgentEntity;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;

@Singleton
public class AgentDao extends JPADao<Long, AgentEntity>
{
    /**
     * LIKE compares against the bound AgentType value as given; no wildcard is added here.
     */
    final static String GET_ALL_AGENTS_FOR_ACCOUNT =
            "select e.id from AgentEntity e where e.accountId = :accountId and e.type LIKE :agentType";

    @Inject
    public AgentDao(Provider<EntityManager> emProvider)
    {
        super(emProvider);
    }


    public Optional<Collection<Long>> getAgentIds(long accountId, AgentType agentType)
    {
        List<Long> results = emProvider.get()
                .createQuery(GET_ALL_AGENTS_FOR_ACCOUNT, Long.class)
                .setParameter("accountId", accountId)
                .setParameter("agentType", agentType)
                .getResultList();
        // An empty result becomes absent, so callers never get a present Optional holding an empty
        // collection; otherwise the result list itself is wrapped.
        return results.size() == 0 ? Optional.absent() : Optional.fromNullable(results);
    }
}
