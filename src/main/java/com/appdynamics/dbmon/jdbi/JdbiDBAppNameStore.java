/*
 * Maps rows of table dbmon_app_name to DBAppName for one account; every query comes from
 * JdbiDBServerSatelliteStore, which receives the table name and the row constructor.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBAppNameStore;
import com.appdynamics.dbmon.api.dtos.DBAppName;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The app names of the DB servers of an account, in table dbmon_app_name.
 */
@Singleton
public class JdbiDBAppNameStore extends JdbiDBServerSatelliteStore<DBAppName> implements DBAppNameStore {

    /**
     * Guice calls this constructor; it turns the request context provider, through requestAccount,
     * into the account id supplier the protected constructor takes.
     */
    @Inject
    public JdbiDBAppNameStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBAppNameStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier, "dbmon_app_name", DBAppName::new);
    }
}
