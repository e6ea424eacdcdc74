package com.appdynamics.entity.impl;

import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.entity.api.ClassGraphBuilder;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.appdynamics.entity.api.HibernateSessionFactoryWrapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.entity.AEntity;

import java.io.Serializable;
import java.util.Collection;

import javax.persistence.EntityManager;

import org.hibernate.Session;
import org.hibernate.impl.SessionFactoryImpl;

/**
 * Invalidates Hibernate caches after rows were deleted with SQL that bypassed the session.
 */
class HibernateSessionCacheHelperImpl implements HibernateSessionCacheHelper {

    private final TransactionSyncRegistry transactionSyncRegistry;
    private final ClassGraphBuilder classGraphBuilder;

    @Inject
    HibernateSessionCacheHelperImpl(TransactionSyncRegistry transactionSyncRegistry,
                                    ClassGraphBuilder classGraphBuilder) {
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.classGraphBuilder = classGraphBuilder;
    }

    /**
     * Invalidates the hibernate caches related to the deleted entities.
     * 1. the deleted entity instances are evicted from the session factory right away
     * 2. the timestamps cache for the affected table is invalidated right away and once more
     *    after the current transaction has completed successfully
     *
     * @param entityClass       class of the deleted entities
     * @param entityIds         ids of the deleted entities whose cache entries are evicted
     * @param entityManager     for getting the corresponding hibernate session
     */
    @Override
    public void invalidateCachesAfterEntityDelete(Class<?> entityClass,
                                                  Collection<? extends Serializable> entityIds,
                                                  EntityManager entityManager) {
        // Each id is evicted whether or not a row existed for it.
        HibernateSessionFactoryWrapper sessionFactory = getSessionFactory(entityManager);
        for (Serializable entityId : entityIds) {
            sessionFactory.evict(entityClass, entityId);
        }

        invalidate2ndLevelCaches(entityClass, sessionFactory);//invalidate now

        // The listener runs only after a successful commit. A transaction that rolls back gets
        // only the first invalidation.
        transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                invalidate2ndLevelCaches(entityClass, sessionFactory);//invalidate again after the transaction completed
            }
        });
    }

    @Override
    public void invalidate2ndLevelCaches(Class<?> entityClass, HibernateSessionFactoryWrapper sessionFactory) {
        // Only this class's own table is marked. Subclass and superclass tables are invalidated by
        // their own delete calls.
        ClassGraph classGraph = classGraphBuilder.getOrBuildClassGraph(entityClass);
        sessionFactory.invalidateTimestampsCache(new Serializable[]{classGraph.getTableName()});
    }

    @VisibleForTesting
    HibernateSessionFactoryWrapper getSessionFactory(EntityManager entityManager) {
        Session hibernateSession = AEntity.getHibernateSession(entityManager);
        return new HibernateSessionFactoryWrapperImpl((SessionFactoryImpl) hibernateSession.getSessionFactory());
    }
}
