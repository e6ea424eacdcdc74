/*
 * Cluster kinds; Cassandra is the only one defined.
 */
package com.appdynamics.dbmon.api.dtos;

public enum DBClusterType {

  CASSANDRA;

  private DBClusterType() {
  }

}
