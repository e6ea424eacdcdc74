/*
 * Supplies the DataSource bound under the name "ds", ignoring the MySQL configuration argument.
 */
package com.appdynamics.dis.db;

import com.appdynamics.dis.MySQLConfiguration;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import javax.sql.DataSource;

@Singleton
public class DataSourceHolder implements DataSourceFactory {
    private final Provider<DataSource> dataSourceProvider;

    @Inject
    DataSourceHolder(@Named("ds") Provider<DataSource> dataSourceProvider) {
        this.dataSourceProvider = dataSourceProvider;
    }

    @Override
    public DataSource create(MySQLConfiguration configuration) {
        // Each call asks the provider again; whether it returns one shared instance depends on the
        // scope of that binding.
        return dataSourceProvider.get();
    }
}
