/*
 * Looks up the ids of PolicyLeafConditionEntity rows by baseline, by metric or by affected entity,
 * copies leaf-condition DTOs onto entities, and deletes conditions by id. Each finder pairs a JPQL
 * constant with the name of its collection parameter and passes both, with the current
 * EntityManager, to the inherited findByIdInBatches helper. Deletes go through the injected
 * DeleteEntitiesHelper, and every operation uses the EntityManager that the injected provider
 * supplies.
 */
package com.appdynamics.platform.alerting.healthrules.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.PolicyLeafConditionEntity;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;

public class PolicyLeafConditionDao extends JPADao<Long, PolicyLeafConditionEntity> {

    private final DeleteEntitiesHelper deleteEntitiesHelper;

    /**
     * Matches conditions whose baselineId is in the bound :baselineIds collection and selects only
     * their ids.
     */
    private static final String FIND_POLICY_LEAF_CONDITION_FOR_BASELINE_IDS = "select e.id from PolicyLeafConditionEntity e where e.baselineId in (:baselineIds)";

    /**
     * Joins each condition to its metrics collection; with no distinct, the query returns a
     * condition's id once for each of its metrics that is in the list.
     */
    private static final String FIND_ALL_LEAF_METRIC_IDS = "select e.id from PolicyLeafConditionEntity e join e.metrics m where m.id IN (:metricIds) ";

    /**
     * Both the entity type and the id list filter the joined entity definitions; the type is
     * compared as a string bound to :entityType.
     */
    private static final String FIND_ALL_LEAF_AFFECTED_IDS =
            "select e.id from PolicyLeafConditionEntity e join e.entityDefs def where def.entityType = :entityType AND def.entityId IN (:entityIds)";

    @Inject
    public PolicyLeafConditionDao(Provider<EntityManager> emProvider, DeleteEntitiesHelper deleteEntitiesHelper) {
        super(emProvider);
        this.deleteEntitiesHelper = deleteEntitiesHelper;
    }

    public List<Long> getPolicyLeafConditionsForBaselineIds(Collection<Long> baselineIds) {
        return findByIdInBatches(getEntityManager(), FIND_POLICY_LEAF_CONDITION_FOR_BASELINE_IDS, baselineIds, "baselineIds");
    }

    public List<Long> getPolicyLeafConditionIdsForMetricIds(Collection<Long> metricIds) {
        return findByIdInBatches(getEntityManager(), FIND_ALL_LEAF_METRIC_IDS, metricIds, "metricIds");
    }

    @SuppressWarnings("unchecked")
    public List<Long> getPolicyLeafConditionIdsByEntity(Collection<Long> entityIds, EntityType eType) {
        // The extra value and name pair binds eType.toString() to :entityType, next to the id
        // collection.
        return findByIdInBatches(getEntityManager(), FIND_ALL_LEAF_AFFECTED_IDS, entityIds, "entityIds", eType.toString(), "entityType");
    }

    public void dtoToEntity(PolicyLeafCondition plc, PolicyLeafConditionEntity leafEntity) throws IllegalObjectStateException {
        // Hands the work to the entity's own fromDTO, giving it the current EntityManager, and
        // lets its IllegalObjectStateException pass up.
        leafEntity.fromDTO(plc, getEntityManager());
    }

    public void deletePolicyLeafConditionByIds(java.util.Collection<Long> policyLeafConditionEntityIds)
            throws com.fenvetra.ee.controller.api.exceptions.ServerException {
        // DeleteEntitiesHelper does the removal for this entity class, inside the same
        // EntityManager as the finders.
        deleteEntitiesHelper.deleteEntities(PolicyLeafConditionEntity.class, policyLeafConditionEntityIds, getEntityManager());
    }

}
