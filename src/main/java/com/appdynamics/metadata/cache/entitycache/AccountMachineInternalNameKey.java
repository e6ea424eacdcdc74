/*
 * Cache key pairing an account id with a machine name, where names differing only in letter case
 * count as equal. Unlike its sibling keys it keeps no stored hash, so hashCode recomputes from the
 * lower-cased name each time. groupByAccountId gathers the machine names of a set of keys under
 * each account. The constructor carries @ConstructorProperties so that bean-based tools can map
 * named properties to its parameters, and the nested Factory interns the name in place and writes
 * "account:name" as UTF-8 bytes.
 */
package com.appdynamics.metadata.cache.entitycache;

import com.appdynamics.platform.services.cache.StructuredKeyFactory;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.base.Charsets;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AccountMachineInternalNameKey {
  private final long accountId;
  private String machineName;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AccountMachineInternalNameKey)) {
      return false;
    }

    AccountMachineInternalNameKey that = (AccountMachineInternalNameKey) o;

    // The case-insensitive name test pairs with the lower-cased name in hashCode, so keys that are
    // equal also hash alike.
    return accountId == that.getAccountId()
        && machineName.equalsIgnoreCase(that.getMachineName());
  }

  @Override
  public String toString() {
    // Account 3 with machine "m1" prints as "[AIMN AccountId : 3, Machine Name : m1]".
    return new StringBuilder().append("[AIMN AccountId : ")
        .append(accountId)
        .append(", Machine Name : ")
        .append(machineName)
        .append("]").toString();
  }

  @Override
  public int hashCode() {
    // Computed on every call. Example: account 1, name "AB" gives 31*1 + 3105 = 3136.
    int result = (int) (accountId ^ (accountId >>> 32));
    result = (31 * result) + getMachineName().toLowerCase().hashCode();
    return result;
  }

  /**
   * Empty input gives an empty map; keys (1,"a"), (1,"b") give {1={a,b}}, names kept in the case
   * stored.
   */
  public static Map<Long, Set<String>> groupByAccountId(Set<AccountMachineInternalNameKey> keys) {
    Map<Long, Set<String>> accountIdToNamesMap = new HashMap<>();

    for (AccountMachineInternalNameKey key : keys) {
      Set<String> machineInternalNames = accountIdToNamesMap.get(key.getAccountId());

      if (machineInternalNames == null) {
        machineInternalNames = new HashSet<>();
        accountIdToNamesMap.put(key.getAccountId(), machineInternalNames);
      }
      machineInternalNames.add(key.getMachineName());
    }

    return accountIdToNamesMap;
  }

  /**
   * Lists the parameter names in argument order, accountId then machineName, for tools that build
   * instances from named properties.
   */
  @ConstructorProperties({"accountId", "machineName"})
  public AccountMachineInternalNameKey(long accountId, String machineName) {
    super();

    this.accountId = accountId;
    this.machineName = machineName;
  }

  private long getAccountId() {
    return accountId;
  }

  private String getMachineName() {
    return machineName;
  }

  static class Factory implements StructuredKeyFactory<AccountMachineInternalNameKey> {

    @Override
    public AccountMachineInternalNameKey intern(AccountMachineInternalNameKey key) {
      // Swaps in the interned name, which is why machineName is not final; the same key is
      // returned.
      key.machineName = InternedObjectsStore.intern(key.getMachineName());

      return key;
    }

    @Override
    public byte[] serialize(AccountMachineInternalNameKey key) {
      // Account 3 with machine "m1" becomes the bytes of "3:m1".
      return ("" + key.getAccountId() + ':' + key.getMachineName()).getBytes(Charsets.UTF_8);
    }
  }

}
