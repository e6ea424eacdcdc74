/*
 * Module tied to a database server via DBServerSatellite's id, name and server id.
 */
package com.appdynamics.dbmon.api.dtos;

public class DBModule extends DBServerSatellite {

  public DBModule() {
  }

  public DBModule(long id, String name, long dbServerId) {
    super(id, name, dbServerId);
  }

}
