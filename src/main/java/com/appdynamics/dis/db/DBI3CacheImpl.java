/*
 * Lazily builds one Jdbi over the data source from DataSourceFactory and hands that same instance
 * to every caller. Both lookup methods ignore their id argument, so backend-id resolution makes no
 * difference here.
 */
package com.appdynamics.dis.db;

import com.appdynamics.dis.MySQLConfiguration;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.logging.Logger;

import org.jdbi.v3.core.Jdbi;

@Singleton
public class DBI3CacheImpl implements DBI3Cache<MetadataDataSourceCache> {
    private final static Logger log = Logger.getLogger(DBI3CacheImpl.class.getName());

    private final DataSourceFactory dataSourceFactory;
    private final Supplier<Jdbi> dbiCache;
    private final MySQLConfiguration configuration;

    @Inject
    public DBI3CacheImpl(final DataSourceFactory dataSourceFactory, final MySQLConfiguration configuration) {
        this.dataSourceFactory = dataSourceFactory;
        this.configuration = configuration;
        // Memoized: create runs on the first get only, under Guava's locking, and later gets
        // return the cached Jdbi; if create throws, nothing is cached and the next get tries
        // again.
        dbiCache = Suppliers.memoize(this::create);
    }

    private Jdbi create() {
        Jdbi dbi = Jdbi.create(dataSourceFactory.create(configuration));
        log.info("Created DBI object.");
        return dbi;
    }

    @Override
    public Jdbi getWithBackendIdResolution(final String controllerPairId) {
        return dbiCache.get();
    }

    @Override
    public Jdbi getWithOutBackendIdResolution(final String controllerId) {
        return dbiCache.get();
    }
}
