/*
 * Cache key pairing an account id with a numeric id, compared by value. Its hash is computed on
 * first use and kept in a volatile field. groupByAccountId gathers a set of keys into one set of
 * ids for each account. The nested Factory returns keys unchanged when interning and writes them
 * as "account:id" UTF-8 bytes.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.google.common.base.Charsets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AccountIdAndUaIdKey {
  private final long accountId;
  private final long uaId;

  private volatile int hash = 0;

  public AccountIdAndUaIdKey(long accountId, long uaId) {
    this.accountId = accountId;
    this.uaId = uaId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AccountIdAndUaIdKey)) {
      return false;
    }

    AccountIdAndUaIdKey that = (AccountIdAndUaIdKey) o;

    return accountId == that.getAccountId()
        && uaId == that.getUaId();
  }

  @Override
  public int hashCode() {
    int result = hash;

    if (result == 0) {
      // Account 3 with id 4 gives 31*3 + 4 = 97; only a result of 0 makes later calls recompute.
      result = (int) (accountId ^ (accountId >>> 32));
      result = (31 * result) + (int) (uaId ^ (uaId >>> 32));
      hash = result;
    }

    return result;
  }

  /**
   * Keys (5,1) and (5,2) give {5={1,2}}; an empty set gives an empty map.
   */
  public static Map<Long, Set<Long>> groupByAccountId(Set<AccountIdAndUaIdKey> keys) {
    Map<Long, Set<Long>> accountIdToUaIdsMap = new HashMap<>();

    for (AccountIdAndUaIdKey key : keys) {
      Set<Long> uaIds = accountIdToUaIdsMap.get(key.getAccountId());

      if (uaIds == null) {
        uaIds = new HashSet<>();
        accountIdToUaIdsMap.put(key.getAccountId(), uaIds);
      }
      uaIds.add(key.getUaId());
    }

    return accountIdToUaIdsMap;
  }

  private long getAccountId() {
    return accountId;
  }

  private long getUaId() {
    return uaId;
  }

  private int getHash() {
    return hash;
  }

  static class Factory implements StructuredKeyFactory<AccountIdAndUaIdKey> {

    @Override
    public AccountIdAndUaIdKey intern(AccountIdAndUaIdKey key) {
      // Only long fields, so there is no string to share.
      return key;
    }

    @Override
    public byte[] serialize(AccountIdAndUaIdKey key) {
      // Account 5 with id 2 becomes the bytes of "5:2".
      return ("" + key.getAccountId() + ':' + key.getUaId()).getBytes(Charsets.UTF_8);
    }
  }
}
