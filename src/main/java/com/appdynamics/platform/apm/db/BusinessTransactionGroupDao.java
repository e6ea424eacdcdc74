/*
 * Counts and looks up business transaction groups, for limit metering and for callers holding ids,
 * names or application ids. The two MeteredEntityDao methods dispatch on scope to private count
 * queries, which run on a provider-supplied EntityManager and return a single number or an
 * account-to-count map. The list lookups return an empty list for null or empty input without
 * querying, and pass id or name lists to the JPADao batching helper.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.limits.EntityState;
import com.appdynamics.limits.MeteredEntityDao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.entity.BusinessTransactionGroupEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.validation.constraints.NotNull;

@Singleton
public class BusinessTransactionGroupDao extends JPADao<Long, BusinessTransactionGroupEntity> implements MeteredEntityDao {

    /**
     * No filter at all: every group row counts toward the controller-wide total.
     */
    private static final String COUNT_BT_GROUPS_PER_CONTROLLER_QUERY = "select count(*) from BusinessTransactionGroupEntity";

    /**
     * Yields one [account id, count] row per account owning at least one group; accounts with no
     * groups produce no row and so no map entry.
     */
    private static final String COUNT_BT_GROUPS_BY_ACCOUNT_QUERY =
            "select a.account.id, count(*) from BusinessTransactionGroupEntity e join e.application a group by a.account.id";

    private static final String COUNT_BT_GROUPS_PER_APP_QUERY =
            "select count(*) from BusinessTransactionGroupEntity e where e.application.id = :applicationId";

    private static final String GET_BT_GROUPS_BY_IDS =
            "select btg from " + BusinessTransactionGroupEntity.class.getSimpleName() + " btg where btg.id IN (:ids)";

    private static final String FIND_BT_GROUPS_CONTAINING_MEMBER_ID = "select e from " +
            BusinessTransactionGroupEntity.class.getSimpleName() + " e join e.members m where m.id = :memberId";

    private static final String FIND_BT_GROUPS_FOR_APPLICATIONS = "select e from BusinessTransactionGroupEntity e where e.application.id IN (:applicationIds)";
    private static final String FIND_BT_GROUPS_FOR_APPLICATIONS_BY_NAMES = "select e from BusinessTransactionGroupEntity e where e.application.id IN (:applicationIds) and e.name IN (:names)";

    @Inject
    public BusinessTransactionGroupDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    @Override
    public int count(EntityState state, EntityDefinition scope) {
        if (scope == null) {
            return getNumRegisteredBusinessTransactionGroupsPerController();
        } else {
            if (scope.getEntityType() == EntityType.APPLICATION) {
                return getNumRegisteredBusinessTransactionGroupsPerApplication(scope.getEntityId());
            }
        }
        throw new UnsupportedOperationException("For " + state + " and " + scope);
    }

    @Override
    public Map<Long, Long> getCounts(EntityType scopeEntityType) {
        if (scopeEntityType == EntityType.ACCOUNT) {
            return getNumRegisteredBusinessTransactionGroupsByAccount();
        } else if (scopeEntityType == EntityType.CONTROLLER_INSTANCE) {
            // The controller-wide total is returned under the fixed key 1L; no instance id is
            // looked up.
            return Collections.singletonMap(1L, Long.valueOf(getNumRegisteredBusinessTransactionGroupsPerController()));
        } else {
            throw new UnsupportedOperationException("Unsupported scope entity type: " + scopeEntityType);
        }
    }

    public List<BusinessTransactionGroupEntity> getBtGroupsById(@NotNull List<Long> ids) {
        // Null is still checked despite @NotNull, and an empty list returns early so no query with
        // an empty IN list is built.
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        return JPADao.findByIdInBatches(emProvider.get(), GET_BT_GROUPS_BY_IDS, ids, "ids");
    }

    public List<BusinessTransactionGroupEntity> getBtGroupsContainingBtId(long btId) {
        Query query = createQuery
                (FIND_BT_GROUPS_CONTAINING_MEMBER_ID, FlushModeType.COMMIT, true);
        query.setParameter("memberId", btId);
        List<BusinessTransactionGroupEntity> btGroups = query.getResultList();
        return btGroups;
    }

    public List<BusinessTransactionGroupEntity> getBtGroupsByAppIdAndNames(long appId, List<String> btGroupNames) {
        if(btGroupNames == null || btGroupNames.isEmpty()){
            return Collections.emptyList();
        }
        Query findBtGroupsQuery = createQuery
                (FIND_BT_GROUPS_FOR_APPLICATIONS_BY_NAMES, FlushModeType.COMMIT, true);
        // The query filters with IN (:applicationIds), so the single application id is bound as a
        // one-element list; only the names list goes to the batching helper.
        findBtGroupsQuery.setParameter("applicationIds", Collections.singletonList(appId));
        return JPADao.findByIdInBatches(findBtGroupsQuery, btGroupNames, "names");
    }

    public List<BusinessTransactionGroupEntity> getBtGroupsByAppIds(Set<Long> appIds) {
        if(appIds == null || appIds.isEmpty()){
            return Collections.emptyList();
        }
        return JPADao.findByIdInBatches(emProvider.get(), FIND_BT_GROUPS_FOR_APPLICATIONS,appIds,
                "applicationIds");
    }

    private int getNumRegisteredBusinessTransactionGroupsPerController() {
        Query query = emProvider.get().createQuery(COUNT_BT_GROUPS_PER_CONTROLLER_QUERY);
        query.setFlushMode(FlushModeType.COMMIT);
        // The count arrives as a Number and is narrowed to int to match the count method's return
        // type.
        return ((Number) query.getSingleResult()).intValue();
    }

    private Map<Long, Long> getNumRegisteredBusinessTransactionGroupsByAccount() {
        Query query = emProvider.get().createQuery(COUNT_BT_GROUPS_BY_ACCOUNT_QUERY);
        List<Object[]> results = query.getResultList();
        if (results.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<Long, Long> counts = new HashMap<>();
        for (Object[] entry : results) {
            // JPQL count yields Long, so both casts hold for each row; a row [7, 12] puts 7 -> 12
            // into the map.
            Long accountId = (Long) entry[0];
            Long count = (Long) entry[1];
            counts.put(accountId, count);
        }
        return counts;
    }

    private int getNumRegisteredBusinessTransactionGroupsPerApplication(long applicationId) {
        Query query = emProvider.get()
                .createQuery(COUNT_BT_GROUPS_PER_APP_QUERY)
                .setParameter("applicationId", applicationId);
        // COMMIT flush mode skips flushing before the count, so groups added but not yet flushed
        // in this transaction may be left out.
        query.setFlushMode(FlushModeType.COMMIT);
        return ((Number) query.getSingleResult()).intValue();
    }
}
