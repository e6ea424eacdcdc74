/*
 * Reads asynchronous transaction configuration rows: the latest modification timestamp for an
 * application, the configs of a set of tiers, and the config ids of a set of applications. The
 * set-based lookups delegate to the inherited findByIdInBatches, passing the query text and the
 * name of its collection parameter.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.AsyncTransactionConfigEntity;

import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.TypedQuery;

/**
 * DAO class to perform operation on the AsyncTransactionConfig table
 */
public class AsyncTransactionConfigDao extends JPADao<Long, AsyncTransactionConfigEntity> {

    private static final String MAX_ASYNC_TRANSACTION_CONFIG_TIMESTAMP = "select MAX(e.lastModifiedTimestamp) from AsyncTransactionConfigEntity e where e.application.id = :applicationId";
    private static final String GET_ASYNC_CONFIGS_FOR_TIERS = "select e from AsyncTransactionConfigEntity e where e.component.id in (:tierIds)";
    private static final String GET_IDS_FOR_APPLICATIONS =
            "select e.id from AsyncTransactionConfigEntity e where e.application.id IN (:applicationIds)";

    @Inject
    public AsyncTransactionConfigDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }


    /**
     * MAX over no rows yields null, so an application without configs returns null rather than
     * throwing. COMMIT flush mode means edits not yet flushed are not counted.
     */
    public Long getLatestAsyncTranasctionConfigChangeTimestampForApp(long applicationId) {
        TypedQuery<Long> query = getEntityManager().createQuery(MAX_ASYNC_TRANSACTION_CONFIG_TIMESTAMP, Long.class);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        query.setParameter("applicationId", applicationId);
        return query.getSingleResult();
    }

    @SuppressWarnings("unchecked")
    public List<AsyncTransactionConfigEntity> getAsyncTransactionConfigsForTiers(Set<Long> ids) {
        // The id set is bound to the tierIds parameter, which is matched against each config's
        // component id.
        return findByIdInBatches(getEntityManager(), GET_ASYNC_CONFIGS_FOR_TIERS, ids, "tierIds");
    }

    @SuppressWarnings("unchecked")
    public List<Long> getAllIdsForApplications(Set<Long> applicationIds) {
        return findByIdInBatches(getEntityManager(), GET_IDS_FOR_APPLICATIONS, applicationIds, "applicationIds");
    }
}
