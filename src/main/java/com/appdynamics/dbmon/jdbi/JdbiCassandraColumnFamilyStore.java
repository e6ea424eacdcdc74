/*
 * Specializes the Cassandra element store to column families: all reads and writes go through
 * JdbiCassandraElementStore with type COLUMNFAMILY and CassandraColumnFamily as the row object.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.CassandraColumnFamilyStore;
import com.appdynamics.dbmon.api.dtos.CassandraColumnFamily;
import com.appdynamics.dbmon.api.dtos.CassandraElementType;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The Cassandra column families of an account, in table dbmon_cassandra_element.
 */
@Singleton
public class JdbiCassandraColumnFamilyStore extends JdbiCassandraElementStore<CassandraColumnFamily>
        implements CassandraColumnFamilyStore {

    @Inject
    public JdbiCassandraColumnFamilyStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        // The injected constructor reads the account from the current request on each call; the
        // protected one accepts any account supplier.
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiCassandraColumnFamilyStore(DBI dbi, LongSupplier accountIdSupplier) {
        super(dbi, accountIdSupplier, CassandraElementType.COLUMNFAMILY, CassandraColumnFamily::new);
    }
}
