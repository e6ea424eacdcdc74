/*
 * Cache key pairing an account id with a rulebook id, compared by value. The hash is worked out on
 * first use and kept in a volatile field, which getHash exposes. groupByAccountId turns a set of
 * keys into a map from account id to its rulebook ids. The nested Factory returns keys unchanged
 * when interning and writes them as "account:rulebook" in UTF-8.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.google.common.base.Charsets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AccountIdAndUaRulebookIdKey {
  private final long accountId;
  private final long uaRulebookId;

  /**
   * Holds 0 until hashCode has run; a race between threads only leads to the same value being
   * written twice.
   */
  private volatile int hash = 0;

  public AccountIdAndUaRulebookIdKey(long accountId, long uaRulebookId) {
    this.accountId = accountId;
    this.uaRulebookId = uaRulebookId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AccountIdAndUaRulebookIdKey)) {
      return false;
    }

    AccountIdAndUaRulebookIdKey that = (AccountIdAndUaRulebookIdKey) o;

    return accountId == that.getAccountId()
        && uaRulebookId == that.getUaRulebookId();
  }

  @Override
  public int hashCode() {
    int result = hash;

    // Account 2 with rulebook 7 gives 31*2 + 7 = 69; larger longs have their high 32 bits folded
    // into the low ones first.
    if (result == 0) {
      result = (int) (accountId ^ (accountId >>> 32));
      result = (31 * result) + (int) (uaRulebookId ^ (uaRulebookId >>> 32));
      hash = result;
    }

    return result;
  }

  /**
   * Keys (1,3), (1,4), (2,3) give {1={3,4}, 2={3}}; duplicate rulebook ids in one account collapse
   * in the HashSet.
   */
  public static Map<Long, Set<Long>> groupByAccountId(Set<AccountIdAndUaRulebookIdKey> keys) {
    Map<Long, Set<Long>> accountIdToUaRulebookIdsMap = new HashMap<>();

    for (AccountIdAndUaRulebookIdKey key : keys) {
      Set<Long> uaRulebookIds = accountIdToUaRulebookIdsMap.get(key.getAccountId());

      if (uaRulebookIds == null) {
        uaRulebookIds = new HashSet<>();
        accountIdToUaRulebookIdsMap.put(key.getAccountId(), uaRulebookIds);
      }
      uaRulebookIds.add(key.getUaRulebookId());
    }

    return accountIdToUaRulebookIdsMap;
  }

  public long getAccountId() {
    return accountId;
  }

  public long getUaRulebookId() {
    return uaRulebookId;
  }

  /**
   * Reads 0 until hashCode has been called at least once.
   */
  public int getHash() {
    return hash;
  }

  static class Factory implements StructuredKeyFactory<AccountIdAndUaRulebookIdKey> {

    @Override
    public AccountIdAndUaRulebookIdKey intern(AccountIdAndUaRulebookIdKey key) {
      // No strings to intern, so the key passes through as is.
      return key;
    }

    @Override
    public byte[] serialize(AccountIdAndUaRulebookIdKey key) {
      // Account 2 with rulebook 7 becomes the bytes of "2:7".
      return ("" + key.getAccountId() + ':' + key.getUaRulebookId()).getBytes(Charsets.UTF_8);
    }
  }
}
