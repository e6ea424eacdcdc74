/*
 * Uses the satellite store for table dbmon_user with DBUser rows, inheriting create, getById and
 * getByIds. requestAccount adapts the injected request context provider to the LongSupplier that
 * the protected constructor also accepts directly.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBUserStore;
import com.appdynamics.dbmon.api.dtos.DBUser;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The users of the DB servers of an account, in table dbmon_user.
 */
@Singleton
public class JdbiDBUserStore extends JdbiDBServerSatelliteStore<DBUser> implements DBUserStore {

    @Inject
    public JdbiDBUserStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBUserStore(DBI dbi, LongSupplier accountIdSupplier) {
        // Each result row becomes a fresh DBUser from this factory, filled by the inherited
        // mapper.
        super(dbi, accountIdSupplier, "dbmon_user", DBUser::new);
    }
}
