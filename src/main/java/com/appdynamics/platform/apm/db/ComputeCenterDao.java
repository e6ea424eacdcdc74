/*
 * Singleton DAO for compute center entities whose one query returns the ids of an account's
 * compute centers, but only when that account is both deleted and marked for purge.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.ComputeCenterEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.TypedQuery;

@Singleton
public class ComputeCenterDao extends JPADao<Long, ComputeCenterEntity> {
    private static final String FIND_ALL_COMPUTE_CENTER_ID_FOR_ACCOUNT_ID =
            "select e.id from ComputeCenterEntity e where e.account.id = :accountId and e.account.deleted = true and " +
                    " e.account.markedForPurge = true";

    @Inject
    public ComputeCenterDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * An active or unmarked account matches nothing and gives an empty list; COMMIT flush mode
     * skips flushing pending changes first, and the cacheable hint allows Hibernate to cache the
     * id list.
     */
    public List<Long> getAllComputeCentersIdsForAccountByIdDeletedAndPurged(long accountId){
        TypedQuery<Long> query = emProvider.get().createQuery(FIND_ALL_COMPUTE_CENTER_ID_FOR_ACCOUNT_ID,Long.class)
                .setParameter("accountId", accountId);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        return query.getResultList();
    }
}
