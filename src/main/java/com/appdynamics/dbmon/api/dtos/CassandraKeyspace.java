/*
 * Cassandra keyspace: the constructors that take arguments pass KEYSPACE as the element type to
 * CassandraElement, with or without an explicit id.
 */
package com.appdynamics.dbmon.api.dtos;

public class CassandraKeyspace extends CassandraElement {

  public CassandraKeyspace() {
  }

  public CassandraKeyspace(String name, long parentId) {
    super(name, parentId, CassandraElementType.KEYSPACE);
  }

  public CassandraKeyspace(long id, String name, long parentId) {
    super(id, name, parentId, CassandraElementType.KEYSPACE);
  }
}
