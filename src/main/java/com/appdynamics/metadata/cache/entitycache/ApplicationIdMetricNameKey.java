/*
 * Cache key made of an application id and a metric name, where names differing only in case are
 * one key. equals, the stored hash and the serialized form all fold case, so any casing of a name
 * finds the same entry. groupByApplication splits a set of keys into sets of whole keys under each
 * application id. The nested Factory interns the name in place and writes "application:lowercased
 * name" as UTF-8.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.base.Charsets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.validation.constraints.NotNull;

public final class ApplicationIdMetricNameKey {
  private final long applicationId;
  /**
   * Kept exactly as given; case is folded only when comparing, hashing or serializing.
   */
  private String caseAgnosticMetricName;

  public ApplicationIdMetricNameKey(long applicationId, @NotNull String metricName) {
    this.applicationId = applicationId;
    this.caseAgnosticMetricName = metricName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ApplicationIdMetricNameKey)) {
      return false;
    }

    ApplicationIdMetricNameKey that = (ApplicationIdMetricNameKey) o;

    // Comparing stored hashes first is a cheap way to reject most unequal keys before the string
    // compare.
    return this.hashCode() == that.hashCode() &&
        this.applicationId == that.applicationId &&
        this.caseAgnosticMetricName.equalsIgnoreCase(that.caseAgnosticMetricName);
  }

  public long getApplicationId() {
    return applicationId;
  }

  public String getMetricName() {
    return caseAgnosticMetricName;
  }

  @Override
  public String toString() {
    return applicationId + ":" + caseAgnosticMetricName;
  }

  /**
   * Declared here, below the methods; 0 means not worked out yet.
   */
  private volatile int hash = 0;

  @Override
  public int hashCode() {
    int result = hash;

    // Application 0 or an empty name always gives 0 and is not stored. Example: application 1,
    // name "AB" gives 31 + 3105 = 3136.
    if (result == 0 && (applicationId != 0) && (!caseAgnosticMetricName.isEmpty())) {
      result = (int) (applicationId ^ (applicationId >>> 32));
      result = result * 31 + caseAgnosticMetricName.toLowerCase().hashCode();
      hash = result;
    }

    return result;
  }

  public static class Factory implements StructuredKeyFactory<ApplicationIdMetricNameKey> {
    @Override
    public ApplicationIdMetricNameKey intern(ApplicationIdMetricNameKey key) {
      // Replaces the name with the interned copy, so the field is not final; the same key is
      // returned.
      key.caseAgnosticMetricName = InternedObjectsStore.intern(key.caseAgnosticMetricName);

      return key;
    }

    @Override
    public byte[] serialize(ApplicationIdMetricNameKey key) {
      StringBuilder builder = new StringBuilder();
      // Lower-casing here means keys equal under equals give identical bytes: application 4 with
      // "Calls" or "CALLS" both become "4:calls".
      builder.append(key.applicationId).append(':').append(key.caseAgnosticMetricName.toLowerCase());
      return builder.toString().getBytes(Charsets.UTF_8);
    }
  }

  /**
   * Keeps the whole keys rather than just the names; keys (1,"a"), (1,"b"), (2,"a") give
   * {1={(1,a),(1,b)}, 2={(2,a)}}, and an empty set gives an empty map.
   */
  public static Map<Long, Set<ApplicationIdMetricNameKey>> groupByApplication(
      Set<ApplicationIdMetricNameKey> keys) {
    Map<Long, Set<ApplicationIdMetricNameKey>> appIdToKeysMap = new HashMap<>();
    for (ApplicationIdMetricNameKey key : keys) {
      Set<ApplicationIdMetricNameKey> keySet = appIdToKeysMap.get(key.applicationId);
      if (keySet == null) {
        keySet = new HashSet<>();
        appIdToKeysMap.put(key.applicationId, keySet);
      }
      keySet.add(key);
    }
    return appIdToKeysMap;
  }
}
