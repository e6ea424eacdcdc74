/*
 * Cache key made of two numeric ids, an account id and a group id, with plain value equality and a
 * hash kept after its first use. groupByAccountId turns a set of these keys into a map from each
 * account id to the set of its group ids, so the ids can be handled one account at a time. The
 * nested Factory leaves keys unchanged on interning, since there are no strings to share, and
 * writes them as "account:group" in UTF-8.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.google.common.base.Charsets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AccountIdAndUaGroupIdKey {
  private final long accountId;
  private final long uaGroupId;

  private volatile int hash = 0;

  public AccountIdAndUaGroupIdKey(long accountId, long uaGroupId) {
    this.accountId = accountId;
    this.uaGroupId = uaGroupId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AccountIdAndUaGroupIdKey)) {
      return false;
    }

    AccountIdAndUaGroupIdKey that = (AccountIdAndUaGroupIdKey) o;

    return accountId == that.getAccountId()
        && uaGroupId == that.getUaGroupId();
  }

  @Override
  public int hashCode() {
    int result = hash;

    if (result == 0) {
      // Folds each long's high and low halves into an int, then combines them with 31; account 1
      // with group 2 gives 31*1 + 2 = 33.
      result = (int) (accountId ^ (accountId >>> 32));
      result = (31 * result) + (int) (uaGroupId ^ (uaGroupId >>> 32));
      hash = result;
    }

    return result;
  }

  /**
   * Empty input gives an empty map. Example: keys (1,10), (1,11), (2,10) give {1={10,11}, 2={10}};
   * the map and its sets are newly built HashMap and HashSet instances.
   */
  public static Map<Long, Set<Long>> groupByAccountId(Set<AccountIdAndUaGroupIdKey> keys) {
    Map<Long, Set<Long>> accountIdToUaGroupIdsMap = new HashMap<>();

    for (AccountIdAndUaGroupIdKey key : keys) {
      Set<Long> uaGroupIds = accountIdToUaGroupIdsMap.get(key.getAccountId());

      // The first key seen for an account creates that account's set.
      if (uaGroupIds == null) {
        uaGroupIds = new HashSet<>();
        accountIdToUaGroupIdsMap.put(key.getAccountId(), uaGroupIds);
      }
      uaGroupIds.add(key.getUaGroupId());
    }

    return accountIdToUaGroupIdsMap;
  }

  private long getAccountId() {
    return accountId;
  }

  private long getUaGroupId() {
    return uaGroupId;
  }

  private int getHash() {
    return hash;
  }

  static class Factory implements StructuredKeyFactory<AccountIdAndUaGroupIdKey> {

    @Override
    public AccountIdAndUaGroupIdKey intern(AccountIdAndUaGroupIdKey key) {
      // With only long fields there is nothing to intern, so the key itself is returned.
      return key;
    }

    @Override
    public byte[] serialize(AccountIdAndUaGroupIdKey key) {
      return ("" + key.getAccountId() + ':' + key.getUaGroupId()).getBytes(Charsets.UTF_8);
    }
  }
}
