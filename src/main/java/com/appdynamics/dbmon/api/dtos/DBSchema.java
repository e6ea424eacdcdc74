/*
 * Schema tied to a database server via DBServerSatellite's id, name and server id.
 */
package com.appdynamics.dbmon.api.dtos;

public class DBSchema extends DBServerSatellite {

  public DBSchema() {
  }

  public DBSchema(long id, String name, long dbServerId) {
    super(id, name, dbServerId);
  }

}
