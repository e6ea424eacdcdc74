/*
 * Counts and loads info point gatherer configs. Counts come per controller, per account or per
 * application, through the MeteredEntityDao getCounts and count entry points. getCounts dispatches
 * on scope entity type and count on an optional EntityDefinition scope; other scopes throw
 * UnsupportedOperationException. Two native SQL lookups group config ids by application id and
 * build AgentSpecificInfoPointGathererConfig DTOs from ids. Both return an empty result for null
 * or empty input without querying.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.limits.EntityState;
import com.appdynamics.limits.MeteredEntityDao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.entity.InfoPointGathererConfigEntity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

/**
 * Data Access Object for info point configuration entity beans.
 *
 */
@Singleton
public class InfoPointGathererConfigDao extends JPADao<Long, InfoPointGathererConfigEntity> implements MeteredEntityDao {

    private static final String COUNT_INFO_POINTS_PER_CONTROLLER =
            "select count(*) " +
                    "from InfoPointGathererConfigEntity";

    /**
     * Yields one [accountId, count] row per account that owns at least one config through its
     * application.
     */
    private static final String COUNT_INFO_POINTS_BY_ACCOUNT_QUERY =
            "select a.account.id, count(*) " +
                    "from InfoPointGathererConfigEntity e " +
                    "join e.application a " +
                    "group by a.account.id";

    /**
     * Despite the name, this counts the configs of one application, bound through :applicationId.
     */
    private static final String COUNT_INFO_POINTS_PER_ACCOUNT_QUERY =
            "select count(*) " +
                    "from InfoPointGathererConfigEntity e " +
                    "where e.application.id = :applicationId";

    private static final String GET_INFO_POINT_CONFIG_IDS_BY_APP = "select id, application_id "
            + " from info_point_gatherer_config " + " where application_id in (:applicationIds) ";

    private static final String GET_INFO_POINT_CONFIG_BY_IDS = "select id, application_id, name, agent_type "
            + " from info_point_gatherer_config " + " where id in (:ids) ";

    @Inject
    public InfoPointGathererConfigDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public int getNumRegisteredInfoPointGathererConfigsPerController()    {
        Query q = emProvider.get().createQuery(COUNT_INFO_POINTS_PER_CONTROLLER);
        // With COMMIT flush mode, pending changes are not flushed before the count runs, so
        // unflushed inserts or deletes in the current context may not be counted.
        q.setFlushMode(FlushModeType.COMMIT);
        return ((Number)q.getSingleResult()).intValue();
    }

    private Map<Long, Long> getNumRegisteredInfoPointGathererConfigsByAccount()    {
        Query q = emProvider.get().createQuery(COUNT_INFO_POINTS_BY_ACCOUNT_QUERY);
        List<Object[]> results = q.getResultList();
        // Accounts with no configs get no key at all, rather than a zero entry.
        if (results.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Long> counts = new HashMap<Long, Long>();
        for (Object[] entry : results)
        {
            // JPQL count(*) yields Long, so both casts hold for this query.
            Long accountId = (Long) entry[0];
            Long count = (Long) entry[1];
            counts.put(accountId, count);
        }
        return counts;

    }

    public int getNumRegisteredInfoPointGathererConfigsPerApplication(long applicationId) {

        Query q = emProvider.get().createQuery(COUNT_INFO_POINTS_PER_ACCOUNT_QUERY).
                setParameter("applicationId", applicationId);
        q.setFlushMode(FlushModeType.COMMIT);
        return ((Number)q.getSingleResult()).intValue();
    }


    public Map<Long, Set<Long>> getInfoPointGathererConfigIdsByApplicationIds(
            Collection<Long> applicationIds) {
        // The guard avoids running an empty IN list and returns an immutable empty map.
        if (applicationIds == null || applicationIds.isEmpty()) {
            return Collections.emptyMap();
        }

        StringBuilder query = new StringBuilder();
        query.append("select id, application_id ");
        query.append(" from info_point_gatherer_config ");
        query.append(" where application_id in (:applicationIds) ");

        Query nativeQuery = getEntityManager().createNativeQuery(query.toString());
        SQLQuery sqlQuery = nativeQuery.unwrap(SQLQuery.class);
        // The empty query space tells Hibernate this native query touches no mapped tables.
        // Hibernate then does not flush the whole session before running it.
        sqlQuery.addSynchronizedQuerySpace("");
        nativeQuery.setParameter("applicationIds", applicationIds);
        // Declaring scalar types makes each column come back as Long, which the casts below rely
        // on.
        sqlQuery.addScalar("id", new LongType());
        sqlQuery.addScalar("application_id", new LongType());

        List<Object[]> rows =
                nativeQuery.getResultList();
        Map<Long, Set<Long>> appIdVsinfoPointIds = new HashMap<Long, Set<Long>>();
        // Groups ids by application. Rows (5,1), (7,1), (9,2) give {1={5,7}, 2={9}}, and
        // applications with no configs are absent from the map.
        for (Object[] row : rows) {
            Long id = (Long) row[0];
            Long applicationId = (Long) row[1];
            if(!appIdVsinfoPointIds.containsKey(applicationId)){
                appIdVsinfoPointIds.put(applicationId, new HashSet<Long>());
            }
            appIdVsinfoPointIds.get(applicationId).add(id);
        }

        return appIdVsinfoPointIds;

    }

    public AgentSpecificInfoPointGathererConfig[] getInfoPointGathererConfigsByIds(
            Collection<Long> infoPointIds) {

        // The result is an empty array, not null, so callers can iterate without a check.
        if (infoPointIds == null || infoPointIds.isEmpty()) {
            return new AgentSpecificInfoPointGathererConfig[0];
        }

        StringBuilder query = new StringBuilder();
        query.append("select id, application_id, name, agent_type ");
        query.append(" from info_point_gatherer_config ");
        query.append(" where id in (:ids) ");

        Query nativeQuery = getEntityManager().createNativeQuery(query.toString());
        SQLQuery sqlQuery = nativeQuery.unwrap(SQLQuery.class);
        sqlQuery.addSynchronizedQuerySpace("");
        nativeQuery.setParameter("ids", infoPointIds);
        sqlQuery.addScalar("id", new LongType());
        sqlQuery.addScalar("application_id", new LongType());
        sqlQuery.addScalar("name", new StringType());
        sqlQuery.addScalar("agent_type", new StringType());

        List<Object[]> rows =
                nativeQuery.getResultList();
        // The array length equals the row count, and index fills it in row order, so no slot is
        // left null.
        AgentSpecificInfoPointGathererConfig[] array = new AgentSpecificInfoPointGathererConfig[rows.size()];
        int index = 0;
        for (Object[] row : rows) {
            Long id = (Long) row[0];
            Long applicationId = (Long) row[1];
            String name = (String) row[2];
            String agentType = (String) row[3];

            AgentSpecificInfoPointGathererConfig config = new AgentSpecificInfoPointGathererConfig();
            config.setId(id);
            config.setApplicationId(applicationId);
            // valueOf throws IllegalArgumentException if the stored agent_type string matches no
            // AgentType constant, and NullPointerException if it is null.
            config.setAgentType(AgentType.valueOf(agentType));
            config.setName(name);
            array[index++] = config;
        }

        return array;
    }

    @Override
    public Map<Long, Long> getCounts(EntityType scopeEntityType) {
        // ACCOUNT returns per-account counts. CONTROLLER_INSTANCE returns a one-entry map under
        // key 1L holding the total across all configs.
        if (scopeEntityType == EntityType.ACCOUNT) {
            return getNumRegisteredInfoPointGathererConfigsByAccount();
        } else if (scopeEntityType == EntityType.CONTROLLER_INSTANCE) {
            return Collections.singletonMap(1L, (long) getNumRegisteredInfoPointGathererConfigsPerController());
        } else {
            throw new UnsupportedOperationException("Unsupported scope entity type: " + scopeEntityType);
        }
    }

    @Override
    public int count(EntityState skipDisabled, EntityDefinition scope) {
        // A null scope means the whole-controller total. Only an APPLICATION scope is narrowed
        // further, and any other scope type throws.
        if (scope == null) {
            return getNumRegisteredInfoPointGathererConfigsPerController();
        }
        if (scope.getEntityType() == EntityType.APPLICATION) {
            return getNumRegisteredInfoPointGathererConfigsPerApplication(scope.getEntityId());
        } else {
            throw new UnsupportedOperationException("For " + skipDisabled + " and " + scope);
        }
    }
}
