/*
 * Specializes the Cassandra element store to keyspaces, with type KEYSPACE and CassandraKeyspace
 * as the row object; all storage logic is in JdbiCassandraElementStore.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.CassandraKeyspaceStore;
import com.appdynamics.dbmon.api.dtos.CassandraElementType;
import com.appdynamics.dbmon.api.dtos.CassandraKeyspace;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The Cassandra keyspaces of an account, in table dbmon_cassandra_element.
 */
@Singleton
public class JdbiCassandraKeyspaceStore extends JdbiCassandraElementStore<CassandraKeyspace> implements CassandraKeyspaceStore {

    @Inject
    public JdbiCassandraKeyspaceStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        // Injected use takes the account from each request; the protected constructor accepts any
        // account supplier instead.
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiCassandraKeyspaceStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier, CassandraElementType.KEYSPACE, CassandraKeyspace::new);
    }
}
