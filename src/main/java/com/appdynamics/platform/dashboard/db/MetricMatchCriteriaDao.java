/*
 * Loads metric match criteria rows by baseline id, passing the id set to the inherited
 * findByIdInBatches bound to the baselineIds parameter.
 */
package com.appdynamics.platform.dashboard.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.dashboard.entity.MetricMatchCriteriaEntity;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;

@Singleton
public class MetricMatchCriteriaDao extends JPADao<Long, MetricMatchCriteriaEntity> {

    private static final String FIND_MMCS_BY_BASELINES = "select e from MetricMatchCriteriaEntity e where e.baselineId in (:baselineIds)";

    @Inject
    MetricMatchCriteriaDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * Whole entities come back as a list rather than as ids collected into a set, so duplicates
     * are not merged here.
     */
    public List<MetricMatchCriteriaEntity> getByBaselines(Set<Long> baselineIds) {
        return findByIdInBatches(getEntityManager(), FIND_MMCS_BY_BASELINES, baselineIds, "baselineIds");
    }
}
