/*
 * Cache key that pairs an account id with a configuration name compared without regard to letter
 * case. equals and hashCode both fold case, so mixed-case names reach the same entry, and the hash
 * is worked out once and then kept. The nested Factory interns the name string in place and writes
 * the key as the account id, a colon and the name in UTF-8.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.base.Charsets;

import javax.validation.constraints.NotNull;

public final class AccountIdAndUaConfigurationNameKey {
  private final long accountId;
  private String uaConfigurationName;

  /**
   * Stored hash; 0 means it has not been worked out yet.
   */
  private volatile int hash = 0;

  public AccountIdAndUaConfigurationNameKey(long accountId, @NotNull String uaConfigurationName) {
    this.accountId = accountId;
    this.uaConfigurationName = uaConfigurationName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AccountIdAndUaConfigurationNameKey)) {
      return false;
    }

    AccountIdAndUaConfigurationNameKey that = (AccountIdAndUaConfigurationNameKey) o;

    return accountId == that.getAccountId()
        && uaConfigurationName.equalsIgnoreCase(that.getUaConfigurationName());
  }
  
  @Override
  public int hashCode() {
    int result = hash;
    // No guard on account 0 or an empty name here. A result of exactly 0 cannot be told apart from
    // "not worked out", so such a key recomputes on every call.
    if (result == 0){
      // Gives the same value as folding the high and low 32 bits, e.g. account 9 gives 9.
      result = Long.hashCode(accountId);
      result = 31 * result + getUaConfigurationName().toLowerCase().hashCode();
      hash = result;
    }

    return result;
  }
  
  public long getAccountId() {
    return accountId;
  }
  
  public String getUaConfigurationName() {
    return uaConfigurationName;
  }

  public int getHash() {
    return hash;
  }

  static class Factory implements StructuredKeyFactory<AccountIdAndUaConfigurationNameKey> {

    @Override
    public AccountIdAndUaConfigurationNameKey intern(AccountIdAndUaConfigurationNameKey key) {
      // Overwrites the name with the interned copy, so the field cannot be final; the same key is
      // returned.
      key.uaConfigurationName = InternedObjectsStore.intern(key.getUaConfigurationName());

      return key;
    }

    @Override
    public byte[] serialize(AccountIdAndUaConfigurationNameKey key) {
      return ("" + key.getAccountId() + ':' + key.getUaConfigurationName()).getBytes(Charsets.UTF_8);
    }
  }
}
