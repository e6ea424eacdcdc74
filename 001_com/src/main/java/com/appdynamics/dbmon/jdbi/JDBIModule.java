package com.appdynamics.dbmon.jdbi;

import com.google.inject.AbstractModule;
import org.skife.jdbi.v2.DBI;

/**
 * Supplies the one DBI, over the controller data source, that the database monitoring stores
 * and the other DBI users of the controller share.
 */
public class JDBIModule extends AbstractModule {

    private final DBI dbi;

    public JDBIModule(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    protected void configure() {
        bind(DBI.class).toInstance(dbi);
    }
}
