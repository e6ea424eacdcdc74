/*
 * Maps rows of table dbmon_client to DBClient for one account; every query comes from
 * JdbiDBServerSatelliteStore, which receives the table name and the row constructor.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBClientStore;
import com.appdynamics.dbmon.api.dtos.DBClient;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The clients of the DB servers of an account, in table dbmon_client.
 */
@Singleton
public class JdbiDBClientStore extends JdbiDBServerSatelliteStore<DBClient> implements DBClientStore {

    /**
     * Guice calls this constructor; it turns the request context provider, through requestAccount,
     * into the account id supplier the protected constructor takes.
     */
    @Inject
    public JdbiDBClientStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBClientStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier, "dbmon_client", DBClient::new);
    }
}
