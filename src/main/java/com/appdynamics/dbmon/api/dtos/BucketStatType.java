/*
 * Enumerates Couchbase bucket statistics, each with a stable integer id that BucketStatMeasurement
 * uses as a map key; a static index backs lookup by number.
 */
package com.appdynamics.dbmon.api.dtos;

import java.util.HashMap;
import java.util.Map;

public enum BucketStatType {

  // Couchbase
  COUCH_TOTAL_DISK_SIZE(1), // Couchbase
  COUCH_DOCS_FRAGMENTATION(2), // Couchbase
  COUCH_VIEWS_FRAGMENTATION(3), // Couchbase
  HIT_RATIO(4), // Couchbase
  BYTES_READ(5), // Couchbase
  BYTES_WRITTEN(6), // Couchbase
  CMD_GET(7), // Couchbase
  CMD_SET(8), // Couchbase
  COUCH_VIEWS_OPS(9), // Couchbase
  CURR_ITEMS_TOT(10), // Couchbase
  DISK_COMMIT_TOTAL(11), // Couchbase
  DISK_UPDATE_TOTAL(12), // Couchbase
  DISK_WRITE_QUEUE(13), // Couchbase
  GET_HITS(14), // Couchbase
  GET_MISSES(15), // Couchbase
  OPS(16); // Couchbase

  private static Map<Integer, BucketStatType> idToStatType = new HashMap<>();
  private int id;
  private DBServerType dbType;

  static {
    // Runs once at class load, after all constants exist; a duplicate id aborts class
    // initialization with IllegalArgumentException, so every id must stay unique.
    for (BucketStatType statType : values()) {
      Integer id = statType.id();
      if (idToStatType.containsKey(id)) {
        throw new IllegalArgumentException("There are multiple BucketStatTypes with the same ID. " +
            "Both " + idToStatType.get(id) + " and " + statType + " have an ID of " + id + ".");
      }
      idToStatType.put(id, statType);
    }
  }

  /**
   * Overloads the enum's built-in valueOf(String) and returns null for an unknown id: 7 gives
   * CMD_GET, 99 gives null.
   */
  public static BucketStatType valueOf(int id) {
    return idToStatType.get(id);
  }

  BucketStatType(int id) {
    this.id = id;
    // Every constant gets COUCHBASE as its database type.
    this.dbType = DBServerType.COUCHBASE;
  }

  public DBServerType dbType() {
    return dbType;
  }

  public int id() {
    return id;
  }
}
