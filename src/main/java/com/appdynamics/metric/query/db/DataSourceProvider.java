package com.appdynamics.metric.query.db;

import javax.sql.DataSource;

/**
 * Gives the data sources (shards) holding metric data.
 */
@FunctionalInterface
public interface DataSourceProvider {
    DataSource[] getDataSources();
}
