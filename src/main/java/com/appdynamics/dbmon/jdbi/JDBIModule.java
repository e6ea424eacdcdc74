/*
 * Binds the given DBI instance and maps each database monitoring store interface to its JDBI
 * implementation, so any class injecting a store interface gets the matching Jdbi class built by
 * Guice. The DBI is created elsewhere and passed in through the constructor; the module neither
 * builds nor closes it. Stores whose injected constructor takes Provider<DBMonRequestContext>,
 * such as the backend mapper and the custom metric store, resolve the account on each call rather
 * than when they are bound.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.BackendMapper;
import com.appdynamics.dbmon.api.CassandraColumnFamilyStore;
import com.appdynamics.dbmon.api.CassandraDataCenterStore;
import com.appdynamics.dbmon.api.CassandraKeyspaceStore;
import com.appdynamics.dbmon.api.CustomMetricStore;
import com.appdynamics.dbmon.api.DBAppNameStore;
import com.appdynamics.dbmon.api.DBClientStore;
import com.appdynamics.dbmon.api.DBClusterStore;
import com.appdynamics.dbmon.api.DBModuleStore;
import com.appdynamics.dbmon.api.DBMonPropertyStore;
import com.appdynamics.dbmon.api.DBMonitorConfigStore;
import com.appdynamics.dbmon.api.DBNamespaceStore;
import com.appdynamics.dbmon.api.DBProgramStore;
import com.appdynamics.dbmon.api.DBSchemaStore;
import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.dbmon.api.DBSessionStore;
import com.appdynamics.dbmon.api.DBUserStore;
import com.appdynamics.dbmon.api.DBWaitStateStore;
import com.appdynamics.dbmon.api.MeasurementStore;
import com.appdynamics.dbmon.api.SQLGroupCategoryStore;
import com.appdynamics.dbmon.api.SQLGroupStore;
import com.appdynamics.dbmon.api.SQLQueryStore;
import com.google.inject.AbstractModule;
import org.skife.jdbi.v2.DBI;

/**
 * Supplies the one DBI, over the controller data source, that the database monitoring stores
 * and the other DBI users of the controller share, and binds the stores over it.
 */
public class JDBIModule extends AbstractModule {

    /**
     * Shared connection factory, held only to hand it to Guice in configure.
     */
    private final DBI dbi;

    public JDBIModule(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    protected void configure() {
        // toInstance makes every injection of DBI receive this same object, so all stores open
        // their handles from it.
        bind(DBI.class).toInstance(dbi);
        // Each interface is linked to a class, not an instance; Guice creates the class through
        // its @Inject constructor, and for classes marked @Singleton, such as JdbiBackendMapper
        // and JdbiCustomMetricStore, one object then serves all requests.
        bind(DBMonitorConfigStore.class).to(JdbiDBMonitorConfigStore.class);
        bind(DBServerStore.class).to(JdbiDBServerStore.class);
        bind(DBClientStore.class).to(JdbiDBClientStore.class);
        bind(DBSchemaStore.class).to(JdbiDBSchemaStore.class);
        bind(DBNamespaceStore.class).to(JdbiDBNamespaceStore.class);
        bind(DBModuleStore.class).to(JdbiDBModuleStore.class);
        bind(DBSessionStore.class).to(JdbiDBSessionStore.class);
        bind(DBProgramStore.class).to(JdbiDBProgramStore.class);
        bind(DBAppNameStore.class).to(JdbiDBAppNameStore.class);
        bind(DBUserStore.class).to(JdbiDBUserStore.class);
        bind(DBWaitStateStore.class).to(JdbiDBWaitStateStore.class);
        bind(SQLQueryStore.class).to(JdbiSQLQueryStore.class);
        bind(SQLGroupStore.class).to(JdbiSQLGroupStore.class);
        bind(SQLGroupCategoryStore.class).to(JdbiSQLGroupCategoryStore.class);
        bind(CustomMetricStore.class).to(JdbiCustomMetricStore.class);
        bind(BackendMapper.class).to(JdbiBackendMapper.class);
        bind(MeasurementStore.class).to(JdbiMeasurementStore.class);
        bind(DBMonPropertyStore.class).to(JdbiDBMonPropertyStore.class);
        bind(DBClusterStore.class).to(JdbiDBClusterStore.class);
        bind(CassandraDataCenterStore.class).to(JdbiCassandraDataCenterStore.class);
        bind(CassandraKeyspaceStore.class).to(JdbiCassandraKeyspaceStore.class);
        bind(CassandraColumnFamilyStore.class).to(JdbiCassandraColumnFamilyStore.class);
    }
}
