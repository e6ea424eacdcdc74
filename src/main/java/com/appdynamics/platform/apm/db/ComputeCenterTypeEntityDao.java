/*
 * DAO for compute center type entities with a single query listing the ids of every type owned by
 * an account, with no status filter.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.ComputeCenterTypeEntity;

import java.util.Collection;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.TypedQuery;

public class ComputeCenterTypeEntityDao extends JPADao<Long, ComputeCenterTypeEntity> {

    private static final String FIND_ALL_COMPUTE_CENTER_TYPE_ID_FOR_ACCOUNT_ID =
            "select e.id from ComputeCenterTypeEntity e where e.account.id = :accountId";

    @Inject
    public ComputeCenterTypeEntityDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * Returns ids, not entities; COMMIT flush mode means unflushed changes are not pushed to the
     * database first, and the cacheable hint lets Hibernate answer repeat calls from its query
     * cache when that cache is enabled.
     */
    public Collection<Long> getAllComputeCenterTypeForAccount(long accountId) {
        TypedQuery<Long> query = emProvider.get()
                .createQuery(FIND_ALL_COMPUTE_CENTER_TYPE_ID_FOR_ACCOUNT_ID, Long.class)
                .setParameter("accountId", accountId);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        return query.getResultList();
    }
}
