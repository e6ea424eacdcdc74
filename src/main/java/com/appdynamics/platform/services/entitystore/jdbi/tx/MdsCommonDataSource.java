package com.appdynamics.platform.services.entitystore.jdbi.tx;

import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiDBConnectionPoolHelper;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;

import io.dropwizard.db.ManagedDataSource;
import io.dropwizard.db.ManagedPooledDataSource;

/**
 * The connection pool shared by the entity stores that use the common MDS database.
 */
public final class MdsCommonDataSource {

    private static final MdsCommonDataSource INSTANCE = new MdsCommonDataSource();

    private volatile ManagedPooledDataSource dataSource;

    private MdsCommonDataSource() {
    }

    public static MdsCommonDataSource getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the shared pool from the configuration; a pool that already exists is kept.
     */
    public synchronized void initCommonDataSource(JdbiServicePersistenceConfiguration config) {
        if (dataSource == null) {
            dataSource = JdbiDBConnectionPoolHelper.createManagedDataSource(config);
        }
    }

    public ManagedDataSource getDataSource() {
        return dataSource;
    }

    public synchronized void stopDataSource() {
        if (dataSource != null) {
            dataSource.close(true);
            dataSource = null;
        }
    }
}
