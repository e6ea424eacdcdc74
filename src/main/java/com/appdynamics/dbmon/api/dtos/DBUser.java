/*
 * User tied to a database server via DBServerSatellite's id, name and server id.
 */
package com.appdynamics.dbmon.api.dtos;

public class DBUser extends DBServerSatellite {

  private static final long serialVersionUID = 1L;

  public DBUser() {
  }

  public DBUser(long id, String name, long dbServerId) {
    super(id, name, dbServerId);
  }

}
