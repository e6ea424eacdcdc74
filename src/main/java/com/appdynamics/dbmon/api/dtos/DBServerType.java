/*
 * The ten database engine kinds that DBServer and BucketStatType refer to.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum DBServerType {
  
  DB2,
  MYSQL,
  MSSQL,
  SQLAZURE,
  ORACLE,
  POSTGRESQL,
  SYBASE,
  MONGO,
  CASSANDRA,
  COUCHBASE;
}
