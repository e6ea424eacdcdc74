/*
 * Maps rows of table dbmon_module to DBModule for one account; every query comes from
 * JdbiDBServerSatelliteStore, which receives the table name and the row constructor.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBModuleStore;
import com.appdynamics.dbmon.api.dtos.DBModule;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The modules of the DB servers of an account, in table dbmon_module.
 */
@Singleton
public class JdbiDBModuleStore extends JdbiDBServerSatelliteStore<DBModule> implements DBModuleStore {

    /**
     * Guice calls this constructor; it turns the request context provider, through requestAccount,
     * into the account id supplier the protected constructor takes.
     */
    @Inject
    public JdbiDBModuleStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBModuleStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier, "dbmon_module", DBModule::new);
    }
}
