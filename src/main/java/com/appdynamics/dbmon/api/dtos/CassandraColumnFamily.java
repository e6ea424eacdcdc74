/*
 * Cassandra column family: the constructors that take arguments pass COLUMNFAMILY as the element
 * type to CassandraElement, with or without an explicit id.
 */
package com.appdynamics.dbmon.api.dtos;

public class CassandraColumnFamily extends CassandraElement {

  public CassandraColumnFamily() {
  }

  public CassandraColumnFamily(String name, long parentId) {
    super(name, parentId, CassandraElementType.COLUMNFAMILY);
  }

  public CassandraColumnFamily(long id, String name, long parentId) {
    super(id, name, parentId, CassandraElementType.COLUMNFAMILY);
  }
}
