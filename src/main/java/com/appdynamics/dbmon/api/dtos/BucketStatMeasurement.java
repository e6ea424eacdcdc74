/*
 * Carries statistics for one bucket at one timestamp, server and config. Values are keyed by each
 * BucketStatType's integer id rather than by the enum itself, so addValue and the statValue
 * readers translate through id() on every access.
 */
package com.appdynamics.dbmon.api.dtos;

import com.google.common.base.MoreObjects;

import java.util.HashMap;
import java.util.Map;

public class BucketStatMeasurement {

  private long timestamp;
  private long bucketId;
  private long serverId;
  private long configId;
  private Map<Integer, Number> values;

  public BucketStatMeasurement() {
  }

  /**
   * Unboxes bucketId, so a null Long throws NullPointerException; the Long values go through
   * addAllValues.
   */
  public BucketStatMeasurement(Long bucketId, Map<BucketStatType, Long> values) {
    this.bucketId = bucketId;
    addAllValues(values);
  }

  public Map<Integer, Number> getValues() {
    return values;
  }

  public void setValues(Map<Integer, Number> values) {
    this.values = values;
  }

  public void setBucketId(long bucketId) {
    this.bucketId = bucketId;
  }

  public long getBucketId() {
    return bucketId;
  }

  public long getServerId() {
    return serverId;
  }

  public void setServerId(long serverId) {
    this.serverId = serverId;
  }

  public long getConfigId() {
    return configId;
  }

  public void setConfigId(long dbmonConfigId) {
    this.configId = dbmonConfigId;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public BucketStatMeasurement addValue(BucketStatType type, Number value) {
    // Creates the map lazily, so an instance built by the no-argument constructor can still
    // receive values.
    if (values == null) {
      values = new HashMap<>();
    }
    // A second value for the same type replaces the first; returning this allows chained addValue
    // calls.
    values.put(type.id(), value);
    return this;
  }

  public void addAllValues(Map<BucketStatType, Long> valuesToAdd) {
    for (Map.Entry<BucketStatType, Long> entry : valuesToAdd.entrySet()) {
      addValue(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Needs values to be non-null. A missing stat reads as 0, and a fractional value is truncated:
   * 0.93 stored for HIT_RATIO (id 4) returns 0.
   */
  public Long statValueAsLong(BucketStatType stat) {
    Long value = 0L;
    Number number = values.get(stat.id());
    if (number != null) {
      value = number.longValue();
    }
    return value;
  }

  public String statValueAsString(BucketStatType stat) {
    String value = null;
    // Unlike statValueAsLong, a missing stat yields null rather than a default.
    Number obj = values.get(stat.id());
    if (obj != null) {
      value = String.valueOf(obj);
    }
    return value;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("timestamp", timestamp)
        .add("bucketId", bucketId)
        .add("serverId", serverId)
        .add("configId", configId)
        .add("values", values)
        .toString();
  }
}
