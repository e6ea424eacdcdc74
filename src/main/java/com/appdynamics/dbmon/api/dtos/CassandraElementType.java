/*
 * The two kinds of Cassandra element, keyspace and column family.
 */
package com.appdynamics.dbmon.api.dtos;

public enum CassandraElementType {

  KEYSPACE,
  COLUMNFAMILY;

  private CassandraElementType() {
  }

}
