package com.appdynamics.dis.db;

import com.appdynamics.dis.MySQLConfiguration;

import javax.sql.DataSource;

/**
 * Provides the data source for a MySQL configuration.
 */
public interface DataSourceFactory {

    DataSource create(MySQLConfiguration configuration);
}
