/*
 * Identifies a cache entry by an account id and a host id, where host ids that differ only in
 * letter case count as the same key. equals and hashCode both fold case, so a lookup made with any
 * casing finds the same entry, and the hash is worked out once and then kept. The nested Factory
 * meets the cache's key contract by interning the host string in place and writing the key out as
 * UTF-8 bytes.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;

import lombok.NonNull;

public class AccountIdAndSimMachineHostId {
  private final long accountId;
  private String hostId;
  /**
   * Zero means not worked out yet; volatile so that a hash stored by one thread is seen by others,
   * and two threads racing to compute it both write the same value.
   */
  @VisibleForTesting
  private volatile int hash = 0;

  public AccountIdAndSimMachineHostId(long accountId, @NonNull String hostId) {
    this.accountId = accountId;
    this.hostId = hostId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AccountIdAndSimMachineHostId)) {
      return false;
    }

    AccountIdAndSimMachineHostId that = (AccountIdAndSimMachineHostId) o;

    return (accountId == that.getAccountId() && hostId.equalsIgnoreCase(that.getHostId()));
  }

  @Override
  public String toString() {
    return new StringBuilder().append("[ASMH AccountId : ").append(accountId)
        .append(", hostId : ").append(hostId).append("]").toString();
  }

  @Override
  public int hashCode() {
    int result = hash;

    // Keys with account 0 or an empty host id always hash to 0 and are never stored. Example:
    // account 5, host "AB" gives 5, then 31*5 + "ab".hashCode() 3105 = 3260.
    if (result == 0 && (accountId != 0 && !hostId.isEmpty())) {
      result = (int) (accountId ^ (accountId >>> 32));
      result = (31 * result) + hostId.toLowerCase().hashCode();
      hash = result;
    }

    return result;
  }

  public long getAccountId() {
    return accountId;
  }

  public String getHostId() {
    return hostId;
  }

  int getHash() {
    return hash;
  }

  static class Factory implements StructuredKeyFactory<AccountIdAndSimMachineHostId> {
    @Override
    public AccountIdAndSimMachineHostId intern(AccountIdAndSimMachineHostId key) {
      // Reassigns the field, which is why hostId is not final; the same key object is handed back.
      key.hostId = InternedObjectsStore.intern(key.getHostId());

      return key;
    }

    @Override
    public byte[] serialize(AccountIdAndSimMachineHostId key) {
      // Account 7 with host "h1" becomes the bytes of "7:h1"; the host keeps the case it was
      // given.
      return ("" + key.getAccountId() + ':' + key.getHostId()).getBytes(Charsets.UTF_8);
    }
  }
}
