/*
 * Namespace tied to a database server via DBServerSatellite's id, name and server id.
 */
package com.appdynamics.dbmon.api.dtos;

public class DBNamespace extends DBServerSatellite {

  public DBNamespace() {
  }

  public DBNamespace(long id, String name, long dbServerId) {
    super(id, name, dbServerId);
  }
}
