/*
 * Finds the ids of boolean policy conditions that reference any of a given set of condition ids on
 * either side. It uses the generic JPA base and its batched IN-query helper.
 */
package com.appdynamics.platform.alerting.healthrules.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.PolicyBooleanConditionEntity;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;

public class PolicyBooleanConditionDao extends JPADao<Long, PolicyBooleanConditionEntity> {

    /**
     * The conditionIds parameter appears twice, once for each side, and both occurrences are bound
     * to the same value.
     */
    private static final String FIND_ALL_BOOLEAN_CONDITIONS_BY_IDS =
            "select e.id from PolicyBooleanConditionEntity e where e.condition1.id in (:conditionIds) or " +
                    "e.condition2.id in (:conditionIds)";

    @Inject
    public PolicyBooleanConditionDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    public List<Long> findByConditionIds(Collection<Long> conditionIds) {

        return findByIdInBatches(getEntityManager(),
                FIND_ALL_BOOLEAN_CONDITIONS_BY_IDS,
                conditionIds,
                "conditionIds");
    }


}
