/*
 * Client tied to a database server via DBServerSatellite's id, name and server id.
 */
package com.appdynamics.dbmon.api.dtos;

public class DBClient extends DBServerSatellite {

  public DBClient() {
  }

  public DBClient(long id, String name, long dbServerId) {
    super(id, name, dbServerId);
  }

}
