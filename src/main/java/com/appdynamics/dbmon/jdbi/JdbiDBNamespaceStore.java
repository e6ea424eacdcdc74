/*
 * Points the shared satellite store at table dbmon_namespace and builds each row as a DBNamespace,
 * so create, getById and getByIds are all inherited. The injected constructor turns the request
 * context provider into the LongSupplier that the protected constructor takes, by way of
 * requestAccount.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBNamespaceStore;
import com.appdynamics.dbmon.api.dtos.DBNamespace;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The namespaces of the DB servers of an account, in table dbmon_namespace.
 */
@Singleton
public class JdbiDBNamespaceStore extends JdbiDBServerSatelliteStore<DBNamespace> implements DBNamespaceStore {

    @Inject
    public JdbiDBNamespaceStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBNamespaceStore(DBI dbi, LongSupplier accountIdSupplier) {
        // DBNamespace::new is called once per result row by the inherited mapper, so every
        // returned namespace is a fresh object.
        super(dbi, accountIdSupplier, "dbmon_namespace", DBNamespace::new);
    }
}
