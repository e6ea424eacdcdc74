/*
 * Cache key pairing an account id with a name that matches regardless of letter case. equals uses
 * equalsIgnoreCase and hashCode hashes the lower-cased name, so "Foo" and "foo" in one account are
 * the same key; the hash is stored after the first call. groupByAccountId collects the names of a
 * set of keys per account. The nested Factory interns the name in place and writes "account:name"
 * as UTF-8.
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

public final class AccountIdAndUaNameKey {
  private final long accountId;
  private String uaName;

  /**
   * Stored hash; 0 marks it as not worked out yet.
   */
  private volatile int hash = 0;

  public AccountIdAndUaNameKey(long accountId, @NotNull String uaName) {
    this.accountId = accountId;
    this.uaName = uaName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AccountIdAndUaNameKey)) {
      return false;
    }

    AccountIdAndUaNameKey that = (AccountIdAndUaNameKey) o;

    return accountId == that.getAccountId()
        && uaName.equalsIgnoreCase(that.getUaName());
  }

  @Override
  public int hashCode() {
    int result = hash;

    // Example: account 2, name "Ab" gives 31*2 + "ab".hashCode() 3105 = 3167. No guard on account
    // 0 or an empty name here.
    if (result == 0) {
      result = (int) (accountId ^ (accountId >>> 32));
      result = (31 * result) + getUaName().toLowerCase().hashCode();
      hash = result;
    }

    return result;
  }

  /**
   * Names go into a plain HashSet, which compares case-sensitively, so each name keeps the case
   * its key holds. Example: keys (1,"x"), (1,"y") give {1={x,y}}.
   */
  public static Map<Long, Set<String>> groupByAccountId(Set<AccountIdAndUaNameKey> keys) {
    Map<Long, Set<String>> accountIdToUaNamesMap = new HashMap<>();

    for (AccountIdAndUaNameKey key : keys) {
      Set<String> uaNames = accountIdToUaNamesMap.get(key.getAccountId());

      if (uaNames == null) {
        uaNames = new HashSet<>();
        accountIdToUaNamesMap.put(key.getAccountId(), uaNames);
      }
      uaNames.add(key.getUaName());
    }

    return accountIdToUaNamesMap;
  }

  private long getAccountId() {
    return accountId;
  }

  private String getUaName() {
    return uaName;
  }

  private int getHash() {
    return hash;
  }

  static class Factory implements StructuredKeyFactory<AccountIdAndUaNameKey> {

    @Override
    public AccountIdAndUaNameKey intern(AccountIdAndUaNameKey key) {
      // Replaces the name with the interned copy, so the field is not final; the same object is
      // returned.
      key.uaName = InternedObjectsStore.intern(key.getUaName());

      return key;
    }

    @Override
    public byte[] serialize(AccountIdAndUaNameKey key) {
      // Account 4 with name "Ab" becomes the bytes of "4:Ab".
      return ("" + key.getAccountId() + ':' + key.getUaName()).getBytes(Charsets.UTF_8);
    }
  }
}
