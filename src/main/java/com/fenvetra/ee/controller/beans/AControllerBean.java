/*
 * Base class for controller beans that gives subclasses JPA entity manager access and JTA
 * transaction hooks. By default the entity manager is looked up from EntityManagerInterceptor's
 * thread-local on every call, so each request sees the manager bound to its own thread. The test
 * constructor instead takes an explicit provider, registry and configuration manager. Transaction
 * listeners are adapted into Synchronization objects registered with the container's
 * TransactionSynchronizationRegistry, which also answers status queries.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.ITransactionListener;
import com.appdynamics.platform.persistence.EntityManagerInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import javax.annotation.Resource;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.TransactionSynchronizationRegistry;

import lombok.NonNull;

public abstract class AControllerBean{

    @Resource(name = "java:comp/TransactionSynchronizationRegistry")
    private TransactionSynchronizationRegistry txnSyncRegistry;

    @Inject
    protected IConfigurationManagerInternal configManager;

    /**
     * Held as a provider rather than a manager so that each lookup resolves at call time.
     */
    protected Provider<EntityManager> entityManagerProvider;


    protected EntityManager getEntityManager() {
        return this.entityManagerProvider.get();
    }

    protected final Query createQueryWithCacheEnabledAndNoAutoFlush(String sqlString) {
        EntityManager entityManager = getEntityManager();

        Query query = entityManager.createQuery(sqlString);

        // With COMMIT flush mode, pending changes are not flushed before this query runs, so its
        // results may not show edits made earlier in the same transaction.
        query.setFlushMode(FlushModeType.COMMIT);
        // Asks Hibernate to serve and store this query's results in its query cache.
        query.setHint("org.hibernate.cacheable", true);

        return query;
    }

    public AControllerBean() {
        // The anonymous provider defers the lookup to each get() call, which keeps a bean from
        // holding on to the manager of the thread that constructed it.
        entityManagerProvider = new Provider<EntityManager>() {
            @Override
            public EntityManager get() {
                return AControllerBean.getThreadLocalEntityManager();
            }
        };
    }

    // Internal, only used for testing.
    @VisibleForTesting
    protected AControllerBean(
            @NonNull Provider<EntityManager> entityManagerProvider,
            @NonNull TransactionSynchronizationRegistry txnSyncRegistry,
            @NonNull IConfigurationManagerInternal configManager
    ) {
        this.entityManagerProvider = entityManagerProvider;
        this.txnSyncRegistry = txnSyncRegistry;
        this.configManager = configManager;
    }

    public static EntityManager getThreadLocalEntityManager() {
        return EntityManagerInterceptor.getThreadLocalEntityManager();
    }

    protected static void detachAllEntitiesFromEntityManagerSession(){
        EntityManagerInterceptor.detachAllEntitiesFromThreadLocalEntityManagerSession();
    }

    @VisibleForTesting
    public void registerTransactionListener(final ITransactionListener listener) {
        Synchronization synchronization = new Synchronization() {
            @Override
            public void afterCompletion(int status) {
                // The JTA status int is reduced to a boolean: only STATUS_COMMITTED yields true,
                // while rollback or unknown outcomes yield false.
                listener.afterCompletion(status == Status.STATUS_COMMITTED);
            }

            @Override
            public void beforeCompletion() {
                listener.beforeCompletion();
            }
        };
        // Attaches to the transaction currently on this thread, so a transaction must be active
        // when this is called.
        txnSyncRegistry.registerInterposedSynchronization(synchronization);
    }

    protected final int getCurrentTransactionStatus() {
        // Returns a javax.transaction.Status constant, such as STATUS_NO_TRANSACTION when no
        // transaction is bound.
        return txnSyncRegistry.getTransactionStatus();
    }

    /**
     * Empty by default, for subclasses to override.
     */
    public void postConstruct() {}
}
