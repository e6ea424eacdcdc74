/*
 * Mutable connection settings for a migration run: credentials, base JDBC URL, schema name and
 * extra driver properties.
 */
package com.appdynamics.platform.migrations.liquibase;

import java.util.Map;

public interface BaseLiquibaseConfiguration {
  String getDbUser();

  void setDbUser(String dbUser);

  String getDbPassword();

  void setDbPassword(String dbPassword);

  String getDbUrl();

  void setDbUrl(String dbUrl);

  String getSchemaName();

  void setSchemaName(String schemaName);

  Map<String, String> getProperties();

  void setProperties(Map<String, String> properties);
}
