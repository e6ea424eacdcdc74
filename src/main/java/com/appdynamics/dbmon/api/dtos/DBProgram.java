/*
 * Program tied to a database server via DBServerSatellite's id, name and server id.
 */
package com.appdynamics.dbmon.api.dtos;

public class DBProgram extends DBServerSatellite {

  public DBProgram() {
  }

  public DBProgram(long id, String name, long dbServerId) {
    super(id, name, dbServerId);
  }

}
