/*
 * Binds the generic per-server store to table dbmon_program with DBProgram as the row type, so
 * every operation comes from JdbiDBServerSatelliteStore. The account id for each query is supplied
 * either through requestAccount on the injected provider or directly by the caller.
 */
package com.appdynamics.dbmon.jdbi;

import com.appdynamics.dbmon.api.DBProgramStore;
import com.appdynamics.dbmon.api.dtos.DBProgram;
import com.appdynamics.dbmon.resources.context.DBMonRequestContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.function.LongSupplier;

import org.skife.jdbi.v2.DBI;

/**
 * The programs of the DB servers of an account, in table dbmon_program.
 */
@Singleton
public class JdbiDBProgramStore extends JdbiDBServerSatelliteStore<DBProgram> implements DBProgramStore {

    @Inject
    public JdbiDBProgramStore(DBI dbi, Provider<DBMonRequestContext> contextProvider) {
        this(dbi, requestAccount(contextProvider));
    }

    protected JdbiDBProgramStore(DBI dbi, LongSupplier accountIdSupplier) {
        // The factory hands the inherited mapper an empty DBProgram, which it fills with id, name
        // and db_server_id.
        super(dbi, accountIdSupplier, "dbmon_program", DBProgram::new);
    }
}
