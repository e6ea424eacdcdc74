/*
 * Names the entitysearch_migration table, its six columns and the named SQL parameters the
 * migration DAO binds. Each parameter name has the same text as its column, and
 * MIGRATION_STATUSES_SQL_PARAMETER is the one parameter with no matching column.
 */
package com.appdynamics.platform.services.entitysearch.migration.jdbi;

public class JdbiEntitySearchMigrationConstants {
  public static final String ACCOUNT_ID_COLUMN_NAME = "account_id";
  public static final String ENTITY_TYPE_COLUMN_NAME = "entity_type";
  public static final String FROM_TIME_COLUMN_NAME = "from_time";
  public static final String END_TIME_COLUMN_NAME = "end_time";
  public static final String MIGRATION_STATUS_COLUMN_NAME = "migration_status";
  public static final String TRIES_COLUMN_NAME = "tries";
  public static final String ACCOUNT_ID_SQL_PARAMETER = "account_id";
  public static final String ENTITY_TYPE_SQL_PARAMETER = "entity_type";
  public static final String FROM_TIME_SQL_PARAMETER = "from_time";
  public static final String END_TIME_SQL_PARAMETER = "end_time";
  public static final String MIGRATION_STATUS_SQL_PARAMETER = "migration_status";
  public static final String TRIES_SQL_PARAMETER = "tries";
  public static final String MIGRATION_STATUSES_SQL_PARAMETER = "migration_statuses";
  public static final String ENTITY_SEARCH_MIGRATION_TABLE_NAME = "entitysearch_migration";
}
