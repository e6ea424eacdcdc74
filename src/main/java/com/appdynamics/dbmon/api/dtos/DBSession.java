/*
 * Session tied to a database server via DBServerSatellite's id, name and server id.
 */
package com.appdynamics.dbmon.api.dtos;

public class DBSession extends DBServerSatellite {

  public DBSession() {
  }

  public DBSession(long id, String name, long dbServerId) {
    super(id, name, dbServerId);
  }

}
