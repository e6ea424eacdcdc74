/*
 * Serves health-rule policies as a Guice singleton on the application-config base. Most lookups
 * are JPQL strings built on one base query, which keeps an application's policies that are not
 * marked for deletion. Id-set lookups go through the inherited batching helper, which binds the IN
 * parameter by name. Id lookups by application run as native SQL, so an affected-entity subquery
 * can be appended as text, and Hibernate maps their single column to Long. Bulk deletion is handed
 * by id to the shared DeleteEntitiesHelper.
 */
package com.appdynamics.platform.alerting.healthrules.db;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectDao;
import com.fenvetra.ee.controller.entity.OtherAffectedEntityMatchCriteriaEntity;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.controller.entity.RuleScheduleEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

@Singleton
public class PolicyDaoImpl extends AAppConfigObjectDao<Long, PolicyTemplate, PolicyEntity> implements PolicyDao {

    private final DeleteEntitiesHelper deleteEntitiesHelper;

    /**
     * Base query for live policies. Several methods append " and ..." clauses to it, so it must
     * keep ending in a where condition.
     */
    private static final String FIND_ALL_POLICIES_FOR_APP =
            "select e from PolicyEntity e where e.application.id = :applicationId and e.markForDelete != true";

    /**
     * Native SQL over table and column names. The policyId alias must match the scalar name
     * registered in getResultWithAffectedEntityFilter, and the affected-entity filter is appended
     * to this text.
     */
    private static final String FIND_ALL_POLICIES_IDS_FOR_APP_NATIVE = "select e.id as policyId from Policy e where e.application_id = :applicationId AND e.mark_for_delete != 1";

    /**
     * Adds the default-flag condition to the native id query, so only policies whose is_default is
     * 0 remain.
     */
    private static final String FIND_ALL_NON_DEFAULT_POLICIES_IDS_FOR_APP_NATIVE = FIND_ALL_POLICIES_IDS_FOR_APP_NATIVE + " and e.is_default = 0";

    private static final String FIND_ALL_POLICIES_TO_DELETE =
            "select e.id from PolicyEntity e where e.markForDelete = true";

    private static final String FIND_ALL_SCHEDULES_REFERENCED_BY_POLICIES =
            "select e.schedule from PolicyEntity e where e.id in (:policyIds)";

    private static final String FIND_ALL_POLICIES_BY_WARNING_CONDITION_IDS =
            "select e.id from PolicyEntity e where e.warningCondition.condition.id in (:warningConditionIds) ";

    private static final String FIND_ALL_POLICIES_BY_CRITICAL_CONDITION_IDS =
            "select e.id from PolicyEntity e where e.criticalCondition.condition.id in (:criticalConditionIds) ";

    /**
     * Built from the classes' simple names; matches policies whose match-criteria row has the
     * given type and one of the given entity ids.
     */
    private static final String FIND_ALL_POLICIES_AFFECTED_IDS = "select e.id from " +
            PolicyEntity.class.getSimpleName() + " e where " +
            "e.affectedEntityMatchCriteria.id IN " +
            " (select a.id from " +
            OtherAffectedEntityMatchCriteriaEntity.class.getSimpleName() +
            " a where a.affectedEntityType = :entityType AND a.affectedEntityId IN (:entityIds))";


    /**
     * Counts only non-default policies across all applications of the account; the query carries
     * no markForDelete condition.
     */
    private static final String COUNT_POLICIES_FOR_ACCOUNT =
            "select count(*) from PolicyEntity e where e.application.account.id = :accountId and e.isDefault = false";


    @Inject
    public PolicyDaoImpl(Provider<EntityManager> emProvider,
                         DeleteEntitiesHelper deleteEntitiesHelper) {
        super(emProvider);

        this.deleteEntitiesHelper = deleteEntitiesHelper;
    }

    @Override
    public void deletePolicies(Set<Long> idSet) throws ServerException {
        deleteEntitiesHelper.deleteEntities(PolicyEntity.class, idSet, getEntityManager());
    }

    public Map<Long, Boolean> getHealthRuleEnabledStatus(Set<Long> ids) {
        // Policies that findByIds does not return get no map entry, and Collectors.toMap would
        // throw IllegalStateException if the same id came back twice.
        List<PolicyEntity> hrs = findByIds(ids);

        return hrs.stream().collect(Collectors.toMap(PolicyEntity::getId, PolicyEntity::isEnabled));
    }


    @Override
    public List<PolicyEntity> findByApplicationId(long applicationId) {
        TypedQuery<PolicyEntity> query = getEntityManager()
                .createQuery(FIND_ALL_POLICIES_FOR_APP, PolicyEntity.class);
        query.setParameter("applicationId", applicationId);

        return query.getResultList();
    }

    @Override
    public List<PolicyEntity> findByApplicationAndHealthRuleId(long applicationId, long[] policyIds) {
        // The applicationId is bound once here. The helper binds the boxed ids under the name ids,
        // so {3, 7} arrives as [3, 7].
        Query query = getEntityManager()
                .createQuery(FIND_ALL_POLICIES_FOR_APP + " and e.id in (:ids)");
        query.setParameter("applicationId", applicationId);

        return findByIdInBatches(query, Arrays.asList(ArrayUtils.toObject(policyIds)), "ids");
    }

    @Override
    public Optional<PolicyEntity> findByApplicationIdAndName(long appId, String name) {
        TypedQuery<PolicyEntity> query = getEntityManager()
                .createQuery(FIND_ALL_POLICIES_FOR_APP + " and e.name = :name", PolicyEntity.class);
        query.setParameter("applicationId", appId);
        query.setParameter("name", name);
        // getSingleResult throws NoResultException when nothing matches, and that becomes an empty
        // Optional; more than one match is not caught here.
        try {
            return Optional.of(query.getSingleResult());
        } catch (NoResultException ex) {
            return Optional.empty();
        }
    }

    @Override
    public List<PolicyEntity> findByApplicationIdAndHealthRuleName(long applicationId, List<String> names) {
        Query query = getEntityManager()
                .createQuery(FIND_ALL_POLICIES_FOR_APP + " and e.name in (:names)");
        query.setParameter("applicationId", applicationId);

        // The names list goes through the same batching helper as ids, bound under names.
        return findByIdInBatches(query, names, "names");
    }

    @Override
    public List<Long> findIdsByApplicationIdAndAffectedEntity(long applicationId, EntityDefinition affectedEntityFilter) {
        return getResultWithAffectedEntityFilter(applicationId,
                FIND_ALL_POLICIES_IDS_FOR_APP_NATIVE,
                affectedEntityFilter);
    }

    @Override
    public List<Long> findIdsByApplicationId(long applicationId) {
        // A null filter leaves the native query unchanged, so every live policy id of the
        // application is returned.
        return findIdsByApplicationIdAndAffectedEntity(applicationId, null);
    }

    @Override
    public List<Long> findNonDefaultIdsByApplicationIdAndAffectedEntity(long applicationId,
                                                                        EntityDefinition affectedEntityFilter) {
        return getResultWithAffectedEntityFilter(applicationId,
                FIND_ALL_NON_DEFAULT_POLICIES_IDS_FOR_APP_NATIVE,
                affectedEntityFilter);
    }

    private List<Long> getResultWithAffectedEntityFilter(long applicationId, String nativeQueryString, EntityDefinition affectedEntityFilter) {
        Query query = getEntityManager()
                .createNativeQuery(appendAffectedEntityFilter(nativeQueryString, affectedEntityFilter));
        query.setParameter("applicationId", applicationId);

        // Unwrapping to Hibernate's SQLQuery lets the policyId column be declared as a Long
        // scalar, so the list holds Long values whatever numeric type the driver reports.
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addScalar("policyId", new LongType());
        sqlQuery.addSynchronizedQuerySpace("");

        return query.getResultList();
    }

    public List<PolicyEntity> getPoliciesForIds(List<Long> policyIds) {
        // Looks up each id with its own findById. Missing ids are skipped and the input order is
        // kept, so [5, 6, 8] with no policy 6 yields the policies for 5 and 8.
        List<PolicyEntity> policies = new ArrayList<>(policyIds.size());
        for (Long id : policyIds) {
            PolicyEntity foundEntity = findById(id);
            if (foundEntity != null) {
                policies.add(foundEntity);
            }
        }
        return policies;
    }

    public Set<Long> getPoliciesToDelete(int maxResultSize) {
        TypedQuery<Long> query = getEntityManager()
                .createQuery(FIND_ALL_POLICIES_TO_DELETE, Long.class);

        // The limit applies to the query rows; the HashSet then drops their order and any
        // duplicates.
        query.setMaxResults(maxResultSize);

        return new HashSet<>(query.getResultList());
    }

    public List<RuleScheduleEntity> findAllSchedulesForPolicies(Set<Long> policyIds) {
        // Returns the schedule referenced by each listed policy, with the ids bound in batches
        // under policyIds.
        return findByIdInBatches(getEntityManager(),
                FIND_ALL_SCHEDULES_REFERENCED_BY_POLICIES,
                policyIds,
                "policyIds");
    }

    public List<Long> findByWarningConditionIds(Set<Long> warningConditionIds) {
        // Matches on the condition held inside each policy's warning condition.
        return findByIdInBatches(getEntityManager(),
                FIND_ALL_POLICIES_BY_WARNING_CONDITION_IDS,
                warningConditionIds,
                "warningConditionIds");
    }

    public List<Long> findByCriticalConditionIds(Set<Long> criticalConditionIds) {
        // Same as the warning lookup, but on the critical condition.
        return findByIdInBatches(getEntityManager(),
                FIND_ALL_POLICIES_BY_CRITICAL_CONDITION_IDS,
                criticalConditionIds,
                "criticalConditionIds");
    }

    @Override
    public List<Long> findByAffectedEntities(Set<Long> entityIds, EntityType entityType) {
        // The entity type is bound by its string form as an extra named parameter, next to the
        // batched entityIds.
        return findByIdInBatches(getEntityManager(),
                FIND_ALL_POLICIES_AFFECTED_IDS,
                entityIds,
                "entityIds",
                entityType.toString(),
                "entityType");
    }

    private String appendAffectedEntityFilter(String findQuery, EntityDefinition affectedEntityFilter) {
        StringBuilder queryBuilder = new StringBuilder(findQuery);
        // No filter is added when the filter or its type is null, or when the type is ALL.
        if ((affectedEntityFilter != null) && (affectedEntityFilter.getEntityType() != null)) {
            EntityType affectedEntityType = affectedEntityFilter.getEntityType();

            if (affectedEntityType != EntityType.ALL) {
                // The type and id are written into the SQL text rather than bound: a filter with
                // type T and id 42 adds a subquery matching affected_entity_type = 'T' and
                // affected_entity_id = 42.
                queryBuilder.append(" and e.affected_entity_id IN (select a.id from ")
                        .append("other_affected_match_criteria ")
                        .append(" a where a.affected_entity_type = '")
                        .append(affectedEntityType)
                        .append("' and a.affected_entity_id = ")
                        .append(affectedEntityFilter.getEntityId())
                        .append(")");
            }
        }
        return queryBuilder.toString();
    }

    public long countPoliciesForAccount(long accountId) {
        // The count is read with the query cache hint and cast through Number before it is
        // converted to long.
        Query query = emProvider.get().createQuery(COUNT_POLICIES_FOR_ACCOUNT);
        query.setParameter("accountId", accountId);
        query.setHint("org.hibernate.cacheable", true);

        return ((Number) query.getSingleResult()).longValue();
    }

    @Override
    public void verifyUniqueName(PolicyTemplate object, long appId) throws ObjectAlreadyExistsException {
        // default policies skip the unique name check
        if (!object.isDefaultPolicy()) {
            super.verifyUniqueName(object, appId);
        }
    }
}
