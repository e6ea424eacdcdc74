/*
 * Loads application components (tiers) through JPQL and native SQL: by account, by application, by
 * id or name list, by agent type and by name, plus id listings, a filter delegated to a helper,
 * and component counts. Many lookups set the Hibernate query-cache hint. Those taking
 * disableAutoFlush switch to COMMIT flush mode, so pending changes are not flushed before the
 * read. getCounts chooses between a per-account count and one controller-wide count according to
 * the scope type.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.Arrays;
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

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

/**
 * Data access methods for application components (tiers).
 */
@Singleton
public class ApplicationComponentDao extends JPADao<Long, ApplicationComponentEntity> {
    private static final String FIND_APP_COMPONENT_BY_COMP_NAME =
            "select e from ApplicationComponentEntity e where e.application = :application and e.name = :componentName";
    private static final String FIND_ALL_APP_COMPONENTS_FOR_APP =
            "select e from ApplicationComponentEntity e where e.application = :application";
    private static final String FIND_ALL_APP_COMPONENTS_FOR_APP_ID =
            "select e from ApplicationComponentEntity e where e.application.id = :applicationId";
    /**
     * join fetch loads each component's type in the same query, so reading it later needs no
     * further select.
     */
    private static final String FIND_ALL_APP_COMPONENTS_AND_TYPE_FOR_APP =
            "select e from ApplicationComponentEntity e join fetch e.componentType where e.application.id = :applicationId";
    private static final String FIND_ALL_APP_COMPONENTS_FOR_APP_ID_LIST =
            "select id, application_id from application_component where application_id IN (:appIds)";
    private static final String FIND_ALL_APP_COMPONENT_IDS_FOR_APP_ID =
            "select e.id from ApplicationComponentEntity e where e.application.id = :applicationId";
    private static final String FIND_ALL_APP_COMPONENTS_FOR_APP_AND_IDS =
            "select e from ApplicationComponentEntity e where e.application.id = :applicationId and e.id in (:ids)";
    private static final String FIND_ALL_APP_COMPONENTS_FOR_APP_AND_NAMES =
            "select e from ApplicationComponentEntity e where e.application.id = :applicationId and e.name in (:names)";
    private static final String FIND_ALL_APP_COMPONENTS_FOR_ACCOUNT =
            "select e from ApplicationComponentEntity e where e.application.account = :account";
    /**
     * Fetches the component type with each component and filters on its agent type, so callers can
     * read the type without extra loads.
     */
    private static final String FIND_COMPONENTS_FOR_APP_BY_AGENT_TYPE =
            "select e from ApplicationComponentEntity e" +
                    " join fetch e.componentType" +
                    " where e.application.id = :applicationId" +
                    " and e.componentType.agentType = :agentType";
    /**
     * The inner join on application groups by account, so accounts with no components produce no
     * row and therefore no map entry.
     */
    private static final String COUNT_COMPONENTS_BY_ACCOUNT_QUERY =
            "select a.account.id, count(*) from ApplicationComponentEntity e join e.application a group by a.account.id";
    private static final String COUNT_COMPONENTS_PER_CONTROLLER =
            "select count(*) from ApplicationComponentEntity";
    private static final String FIND_ALL_TIER_IDS_NATIVE_SQL = "select e.id from application_component e";

    /**
     * Field-injected helper, used in this class only by filterApplicationComponentIdsBy.
     */
    @Inject
    private AEntityDaoHelper daoHelper;

    @Inject
    public ApplicationComponentDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public Collection<ApplicationComponentEntity> findAllAppComponentsForAccount(
            AccountEntity account) {
        // Matches through the application's account, so tiers of every application in that account
        // are returned.
        Query query = emProvider.get().createQuery(FIND_ALL_APP_COMPONENTS_FOR_ACCOUNT);
        query.setParameter("account", account);
        return query.getResultList();
    }

    /**
     * When disableAutoFlush is true, component changes not yet flushed in the current persistence
     * context are not written before the query and may be missing from the result.
     */
    public Collection<ApplicationComponentEntity> findAllAppComponentsForApp(
            ApplicationEntity application, boolean disableAutoFlush) {
        Query query = emProvider.get().createQuery(FIND_ALL_APP_COMPONENTS_FOR_APP);
        query.setParameter("application", application);
        query.setHint("org.hibernate.cacheable", true);
        if (disableAutoFlush) {
            query.setFlushMode(FlushModeType.COMMIT);
        }
        return query.getResultList();
    }

    public List<ApplicationComponentEntity> findAllAppComponentsForAppAndIds(
            long applicationId, long[] componentIds, boolean disableAutoFlush) {
        Query query = emProvider.get().createQuery(FIND_ALL_APP_COMPONENTS_FOR_APP_AND_IDS);
        query.setParameter("applicationId", applicationId);
        // The primitive ids are boxed into a List of Long so they can be bound to the IN
        // collection parameter.
        query.setParameter("ids", Arrays.asList(ArrayUtils.toObject(componentIds)));
        query.setHint("org.hibernate.cacheable", true);
        if (disableAutoFlush) {
            query.setFlushMode(FlushModeType.COMMIT);
        }
        return query.getResultList();
    }

    /**
     * @return Map of applicationId to set of tierIds
     */
    public Map<Long, Set<Long>> findAllAppComponentsForAppIdList(Collection<Long> applicationIds) {
        Map<Long, Set<Long>> resultMap = new HashMap<Long, Set<Long>>();
        // Returns early with an empty, mutable map, so no query is sent with an empty IN list.
        if (applicationIds == null || applicationIds.isEmpty()) {
            return resultMap;
        }
        Query query = emProvider.get().createNativeQuery(FIND_ALL_APP_COMPONENTS_FOR_APP_ID_LIST);
        query.setParameter("appIds", applicationIds);
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("id", new LongType());
        sqlQuery.addScalar("application_id", new LongType());
        sqlQuery.addSynchronizedQuerySpace("");
        // Each row is [tier id, application id], in the order the scalars were declared, both as
        // Long. For example, rows (5,1), (6,1) and (7,2) give {1={5,6}, 2={7}}. Applications with
        // no tiers get no key.
        List<Object[]> rows = query.getResultList();
        for (Object[] row : rows) {
            Long tierId = (Long) row[0];
            Long appId = (Long) row[1];
            if (!resultMap.containsKey(appId)) {
                resultMap.put(appId, new HashSet<Long>());
            }
            resultMap.get(appId).add(tierId);
        }
        return resultMap;
    }

    /**
     * Returns only the ids for one application, with the query-cache hint, and loads no entities.
     */
    public List<Long> findApplicationComponentIdsForAppId(long applicationId) {
        Query query = emProvider.get().createQuery(FIND_ALL_APP_COMPONENT_IDS_FOR_APP_ID);
        query.setParameter("applicationId", applicationId);
        query.setHint("org.hibernate.cacheable", true);
        return query.getResultList();
    }


    /**
     * names is bound straight to the IN list, and names with no matching tier simply produce no
     * entry.
     */
    public List<ApplicationComponentEntity> findAllAppComponentsForAppAndNames(
            long applicationId, List<String> names, boolean disableAutoFlush) {
        Query query = emProvider.get().createQuery(FIND_ALL_APP_COMPONENTS_FOR_APP_AND_NAMES);
        query.setParameter("applicationId", applicationId);
        query.setParameter("names", names);
        query.setHint("org.hibernate.cacheable", true);
        if (disableAutoFlush) {
            query.setFlushMode(FlushModeType.COMMIT);
        }
        return query.getResultList();
    }

    public List<ApplicationComponentEntity> findComponentsForAppByAgentType(long applicationId,
                                                                            AgentType agentType) {
        EntityManager entityManager = emProvider.get();
        Query query = entityManager.createQuery(FIND_COMPONENTS_FOR_APP_BY_AGENT_TYPE);
        query.setParameter("applicationId", applicationId);
        query.setParameter("agentType", agentType);
        query.setHint("org.hibernate.cacheable", true);
        // Unlike the sibling lookups, this one always uses COMMIT flush mode and the query cache.
        // A null result is turned into an immutable empty list.
        query.setFlushMode(FlushModeType.COMMIT);
        List<ApplicationComponentEntity> components = query.getResultList();
        if (components == null) {
            return Collections.emptyList();
        }
        return components;
    }

    public Optional<ApplicationComponentEntity> findAppComponentByCompName(
            ApplicationEntity application, String appComponentName) {
        Query query = emProvider.get().createQuery(FIND_APP_COMPONENT_BY_COMP_NAME);
        query.setParameter("application", application);
        query.setParameter("componentName", appComponentName);
        query.setHint("org.hibernate.cacheable", true);

        // If several components share the name, the first row returned is used. No row gives
        // Optional.absent().
        List<ApplicationComponentEntity> resultList = query.getResultList();
        if (resultList.isEmpty()) {
            return Optional.absent();
        }
        return Optional.of(resultList.get(0));
    }

    /**
     * Filters the given tier ids by the given columns and criteria.
     *
     * @param entityIds Ordered list of entity ids
     * @return Ordered list of entity ids
     */
    public List<Long> filterApplicationComponentIdsBy(List<Long> entityIds,
                                                      List<DomainColumn> filteringColumns,
                                                      List<String> filteringCriterias) {
        // Delegates all filtering to daoHelper, passing the native query for every tier id as the
        // base set within which the given ids are filtered.
        return daoHelper.filterIdsInEntities(FIND_ALL_TIER_IDS_NATIVE_SQL, entityIds, filteringColumns,
                filteringCriterias);
    }

    public Set<Long> findTierIdsGreaterThan(int maxTierId) {
        // maxTierId is concatenated into the JPQL text. The ids are collected into a HashSet, so
        // the result keeps no order.
        return new HashSet<Long>(emProvider.get().createQuery("select e.id from ApplicationComponentEntity e where id > " + maxTierId).getResultList());
    }

    public List<Long> findApplicationComponentIds() {
        return emProvider.get().createQuery("select e.id from ApplicationComponentEntity e").getResultList();
    }

    /**
     * Only tiers whose application is flagged active are returned.
     */
    public List<Long> findActiveApplicationComponentIds() {
        return emProvider.get().createQuery("select e.id from ApplicationComponentEntity e where e.application.active = true").getResultList();
    }

    public List<Long> findEumFakeComponentIds() {
        // Reads one eumFakeComponentId per application from ApplicationEntity, not from the
        // component table.
        return emProvider.get().createQuery("select e.eumFakeComponentId from ApplicationEntity e").getResultList();
    }

    private Map<Long, Long> getNumRegisteredComponentsByAccount() {
        Query query = emProvider.get().createQuery(COUNT_COMPONENTS_BY_ACCOUNT_QUERY);
        List<Object[]> results = query.getResultList();
        // No rows gives an immutable empty map. Otherwise the result is a HashMap from account id
        // to component count.
        if (results.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Long, Long> counts = new HashMap<Long, Long>();
        for (Object[] entry : results) {
            Long accountId = (Long) entry[0];
            Long count = (Long) entry[1];
            counts.put(accountId, count);
        }

        return counts;
    }

    public int getNumRegisteredComponentsPerController() {
        Query query = emProvider.get().createQuery(COUNT_COMPONENTS_PER_CONTROLLER);
        query.setFlushMode(FlushModeType.COMMIT);

        // count(*) comes back as a Number and is narrowed to int.
        return ((Number) query.getSingleResult()).intValue();
    }

    public Map<Long, Long> getCounts(EntityType scopeEntityType) {
        if (scopeEntityType == EntityType.ACCOUNT) {
            return getNumRegisteredComponentsByAccount();
        }
        if (scopeEntityType == EntityType.CONTROLLER_INSTANCE) {
            // The controller-wide total is returned as a single entry under key 1L. Any scope
            // other than ACCOUNT or CONTROLLER_INSTANCE throws UnsupportedOperationException.
            return Collections.singletonMap(1L, (long) getNumRegisteredComponentsPerController());
        }
        throw new UnsupportedOperationException("Unsupported scope entity type: " + scopeEntityType);
    }
}
