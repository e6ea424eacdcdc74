/*
 * Cluster node kinds; a Cassandra data center is the only one.
 */
package com.appdynamics.dbmon.api.dtos;

public enum DBClusterNodeType {

  CASSANDRA_DATA_CENTER;

  private DBClusterNodeType() {
  }

}
