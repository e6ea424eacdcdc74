/*
 * Supplies table dbmon_schema and a DBSchema factory to the satellite store, which implements
 * upsert-style creation and account-scoped lookups for it. The injected constructor goes through
 * requestAccount to get the account-id LongSupplier; the protected one accepts that supplier
 * directly.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBSchemaStore;
import com.appdynamics.dbmon.api.dtos.DBSchema;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The schemas of the DB servers of an account, in table dbmon_schema.
 */
@Singleton
public class JdbiDBSchemaStore extends JdbiDBServerSatelliteStore<DBSchema> implements DBSchemaStore {

    @Inject
    public JdbiDBSchemaStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBSchemaStore(DBI dbi, LongSupplier accountIdSupplier) {
        // Each mapped row is a new DBSchema from this factory, carrying id, name and db_server_id.
        super(dbi, accountIdSupplier, "dbmon_schema", DBSchema::new);
    }
}
