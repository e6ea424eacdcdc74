/*
 * Owns the DBI of the entity store and hands out one handle per transaction. run uses the shared
 * MDS pool when it exists, and otherwise builds a private pool from the configuration; stop closes
 * only that private pool. begin opens a handle and starts a transaction on it. commit or rollback
 * ends that transaction and closes the handle in a finally block, so each begin needs exactly one
 * of them.
 */
package com.appdynamics.platform.services.entitystore.jdbi.tx;

import com.appdynamics.platform.services.common.LifecycleState;
import com.appdynamics.platform.services.entitystore.dao.EntityDaoFactory;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiDBConnectionPoolHelper;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.tx.EntityStoreTransactionSupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.sql.DataSource;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

/**
 * Runs entity store transactions on JDBI handles. The database is the configured one, or the
 * shared MDS data source when it has been initialised.
 */
@Singleton
public class JdbiTransactionSupport
        implements EntityStoreTransactionSupport<JdbiTransactionContext, JdbiServicePersistenceConfiguration> {

    private final EntityDaoFactory daoFactory;
    /**
     * Null while stopped; begin reads it once into a local, so a concurrent stop cannot clear it
     * between the null check and open.
     */
    private volatile DBI dbi;
    /**
     * Set only when run had to build its own pool, so stop never closes the shared MDS pool.
     */
    private volatile org.apache.tomcat.jdbc.pool.DataSource ownDataSource;
    private volatile LifecycleState state = LifecycleState.STOPPED;

    @Inject
    public JdbiTransactionSupport(EntityDaoFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    @Override
    public LifecycleState getCurrentState() {
        return state;
    }

    @Override
    public synchronized void run(JdbiServicePersistenceConfiguration configuration) {
        // A second run while started does nothing, so a configuration passed then is ignored.
        if (state == LifecycleState.STARTED) {
            return;
        }
        DataSource dataSource = MdsCommonDataSource.getInstance().getDataSource();
        if (dataSource == null) {
            ownDataSource = JdbiDBConnectionPoolHelper.createDataSource(configuration);
            dataSource = ownDataSource;
        }
        dbi = new DBI(dataSource);
        state = LifecycleState.STARTED;
    }

    @Override
    public synchronized void stop(JdbiServicePersistenceConfiguration configuration) {
        if (ownDataSource != null) {
            ownDataSource.close(true);
            ownDataSource = null;
        }
        dbi = null;
        state = LifecycleState.STOPPED;
    }

    @Override
    public JdbiTransactionContext begin(LifeCycleStateRecorder lifeCycleStateRecorder) {
        DBI current = dbi;
        if (current == null) {
            throw new IllegalStateException("The JDBI entity store is not started");
        }
        Handle handle = current.open();
        // If starting the transaction fails, the handle is closed here, because the caller gets no
        // context through which to close it.
        try {
            handle.begin();
        } catch (RuntimeException e) {
            handle.close();
            throw e;
        }
        return new JdbiTransactionContext(daoFactory, lifeCycleStateRecorder, handle);
    }

    @Override
    public void commit(JdbiTransactionContext context) {
        Handle handle = context.getHandle();
        try {
            handle.commit();
        } finally {
            handle.close();
        }
    }

    @Override
    public void rollback(JdbiTransactionContext context) {
        Handle handle = context.getHandle();
        try {
            handle.rollback();
        } finally {
            handle.close();
        }
    }
}
