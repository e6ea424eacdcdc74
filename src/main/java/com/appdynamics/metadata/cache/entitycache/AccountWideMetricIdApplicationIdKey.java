/*
 * Cache key made of an account-wide metric id and an application id, equal when both match. Its
 * fields are public and final, and the hash is recomputed on each call rather than stored. The
 * nested Factory returns keys unchanged when interning and writes them as "metric:application" in
 * UTF-8.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.google.common.base.Charsets;

public class AccountWideMetricIdApplicationIdKey {
  /**
   * Public so that the Factory and callers read the ids directly, with no getters.
   */
  public final long accountWideMetricId;
  public final long applicationId;

  public AccountWideMetricIdApplicationIdKey(long accountWideMetricId, long applicationId) {
    this.accountWideMetricId = accountWideMetricId;
    this.applicationId = applicationId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AccountWideMetricIdApplicationIdKey)) {
      return false;
    }

    AccountWideMetricIdApplicationIdKey that = (AccountWideMetricIdApplicationIdKey) o;

    // Compares the metric id first and returns as soon as it differs.
    if (accountWideMetricId != that.accountWideMetricId) {
      return false;
    }
    return applicationId == that.applicationId;
  }

  @Override
  public String toString() {
    return new StringBuilder().append("[ACWM: ").append(accountWideMetricId).append(", Application:").append(applicationId).append("]").toString();
  }

  @Override
  public int hashCode() {
    // Metric 10 with application 2 gives 31*10 + 2 = 312.
    int result = (int) (accountWideMetricId ^ (accountWideMetricId >>> 32));
    result = 31 * result + (int) (applicationId ^ (applicationId >>> 32));
    return result;
  }

  public static class Factory implements StructuredKeyFactory<AccountWideMetricIdApplicationIdKey> {
    @Override
    public AccountWideMetricIdApplicationIdKey intern(AccountWideMetricIdApplicationIdKey key) {
      // Two longs only, so there is nothing to intern.
      return key;
    }

    @Override
    public byte[] serialize(AccountWideMetricIdApplicationIdKey key) {
      // Metric 10 with application 2 becomes the bytes of "10:2".
      return ("" + key.accountWideMetricId + ':' + key.applicationId).getBytes(Charsets.UTF_8);
    }
  }
}
