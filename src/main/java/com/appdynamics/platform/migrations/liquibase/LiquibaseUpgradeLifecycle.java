/*
 * Runs Liquibase migrations for one schema. Each of upgrade, rollback and clean opens a fresh JDBC
 * connection to that schema, builds a Liquibase instance, runs update, rollback or dropAll, and
 * closes the connection through try-with-resources. The changelog is the schema name plus a
 * suffix, loaded from the classpath. Any failure, including a connection error, is rethrown as an
 * unchecked RuntimeException that keeps the cause's message.
 */
package com.appdynamics.platform.migrations.liquibase;

import com.appdynamics.platform.migrations.UpgradeLifecycle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Properties;

import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

public final class LiquibaseUpgradeLifecycle<C extends BaseLiquibaseConfiguration> implements UpgradeLifecycle<C> {
  public static final String DEFAULT_FILENAME_SUFFIX = "_migrations.xml";
  private String liquibaseFileNameSuffix;

  public LiquibaseUpgradeLifecycle() {
    this(DEFAULT_FILENAME_SUFFIX);
  }

  public LiquibaseUpgradeLifecycle(String liquibaseFileNameSuffix) {
    this.liquibaseFileNameSuffix = liquibaseFileNameSuffix;
  }

  protected Liquibase getLiquibase(Connection connection, C config) throws Exception {
    // With the default suffix, schema "controller" resolves to "controller_migrations.xml" through
    // the class loader. The database dialect is detected from the open connection.
    Liquibase liquibase = new Liquibase(config.getSchemaName() + liquibaseFileNameSuffix, new ClassLoaderResourceAccessor(),
            DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(connection)));
    return liquibase;
  }

  @Override
  public void upgrade(C config) {
    try {
      try (Connection creds = createConnectionToSchema(config)) {
        Liquibase liquibase = getLiquibase(creds, config);
        // The string is passed as Liquibase's contexts argument, which selects the changesets
        // whose context matches it.
        liquibase.update("upgrading latest");
      }
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  @Override
  public void rollback(C config, Calendar date) {
    try {
      try (Connection creds = createConnectionToSchema(config)) {
        Liquibase liquibase = getLiquibase(creds, config);
        // Undoes the changesets applied after the calendar's time; the null argument means no
        // contexts filter.
        liquibase.rollback(date.getTime(), null);
      }
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  @Override
  public void clean(C config) {
    try {
      try (Connection creds = createConnectionToSchema(config)) {
        Liquibase liquibase = getLiquibase(creds, config);
        // Drops every object in the connected schema, whether or not it came from the changelog.
        liquibase.dropAll();
      }
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage(), e);
    }
  }

  protected Connection createConnectionToSchema(C config) throws SQLException {
    Properties connectionProps = new Properties();
    // Extra properties go in first, so any user, password, useSSL or nullNamePatternMatchesAll
    // keys in them are overwritten by the four puts below.
    connectionProps.putAll(config.getProperties());
    connectionProps.put("user", config.getDbUser());
    connectionProps.put("password", config.getDbPassword());
    connectionProps.put("useSSL", "false");
    connectionProps.put("nullNamePatternMatchesAll", "true");

    // insert the schema name before any query string of the URL
    String dbUri = config.getDbUrl();
    int queryIndex = dbUri.indexOf('?');
    if (queryIndex == -1) {
      dbUri += "/" + config.getSchemaName();
    } else {
      dbUri = dbUri.substring(0, queryIndex) + "/" + config.getSchemaName() + dbUri.substring(queryIndex);
    }

    return DriverManager.getConnection(dbUri, connectionProps);
  }
}
