/*
 * Holds the metric database's data source, created lazily from the factory and configuration on
 * the first get and then reused by every later caller within the injector.
 */
package com.appdynamics.dis.db;

import com.appdynamics.dis.MySQLConfiguration;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.sql.DataSource;

/**
 * The data source of the metric database, created once on first use.
 */
@Singleton
public class MetricDataSourceCache {

    private final DataSourceFactory dataSourceFactory;
    private final MySQLConfiguration configuration;
    private volatile DataSource dataSource;

    @Inject
    public MetricDataSourceCache(DataSourceFactory dataSourceFactory, MySQLConfiguration configuration) {
        this.dataSourceFactory = dataSourceFactory;
        this.configuration = configuration;
    }

    public DataSource get() {
        DataSource result = dataSource;
        // Only the first caller to find the field null takes the lock; the second null check
        // inside it stops a thread that waited from calling create again, and a failed create
        // leaves the field null for a retry.
        if (result == null) {
            synchronized (this) {
                if (dataSource == null) {
                    dataSource = dataSourceFactory.create(configuration);
                }
                result = dataSource;
            }
        }
        return result;
    }
}
