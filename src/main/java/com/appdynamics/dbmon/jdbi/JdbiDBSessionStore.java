/*
 * Hands table dbmon_session and a DBSession factory to JdbiDBServerSatelliteStore, which does all
 * the reading and writing. The account id supplier comes from requestAccount on the injected
 * provider, or is passed in through the protected constructor.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBSessionStore;
import com.appdynamics.dbmon.api.dtos.DBSession;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The sessions of the DB servers of an account, in table dbmon_session.
 */
@Singleton
public class JdbiDBSessionStore extends JdbiDBServerSatelliteStore<DBSession> implements DBSessionStore {

    @Inject
    public JdbiDBSessionStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBSessionStore(DBI dbi, LongSupplier accountIdSupplier) {
        // The inherited mapper calls DBSession::new per row and sets id, name and db_server_id on
        // the result.
        super(dbi, accountIdSupplier, "dbmon_session", DBSession::new);
    }
}
