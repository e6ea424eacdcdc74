/*
 * JDBI v2 version of the Jdbi cache: one DBI built lazily over the factory's data source and
 * shared by all callers, whatever id they pass.
 */
package com.appdynamics.dis.db;

import com.appdynamics.dis.MySQLConfiguration;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.logging.Logger;

import org.skife.jdbi.v2.DBI;

@Singleton
public class DBICacheImpl implements DBICache<MetadataDataSourceCache> {
    private final static Logger log = Logger.getLogger(DBICacheImpl.class.getName());

    private final DataSourceFactory dataSourceFactory;
    private final Supplier<DBI> dbiCache;
    private final MySQLConfiguration configuration;

    @Inject
    public DBICacheImpl(final DataSourceFactory dataSourceFactory, final MySQLConfiguration configuration) {
        this.dataSourceFactory = dataSourceFactory;
        this.configuration = configuration;
        // Guava memoize defers create to the first get and caches its result; the class is a Guice
        // singleton, so the whole injector shares one DBI.
        dbiCache = Suppliers.memoize(this::create);
    }

    private DBI create() {
        DBI dbi = new DBI(dataSourceFactory.create(configuration));
        log.info("Created DBI object.");
        return dbi;
    }

    @Override
    public DBI getWithBackendIdResolution(final String controllerPairId) {
        return dbiCache.get();
    }

    @Override
    public DBI getWithOutBackendIdResolution(final String controllerId) {
        return dbiCache.get();
    }
}
