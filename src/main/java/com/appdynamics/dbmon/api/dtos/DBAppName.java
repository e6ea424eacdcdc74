/*
 * App name tied to a database server via DBServerSatellite's fields.
 */
package com.appdynamics.dbmon.api.dtos;

public class DBAppName extends DBServerSatellite {

  public DBAppName() {
  }

  public DBAppName(long id, String name, long dbServerId) {
    super(id, name, dbServerId);
  }

}
