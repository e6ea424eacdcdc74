/*
 * Represents an LDAP group with a name, description, DN-style unique name, role ids and provider
 * type. Every constructor sets the provider type to LDAP. Equality and hashing use name, unique
 * name and provider type only, so two groups that differ just in description or role ids are
 * equal.
 */
package com.appdynamics.platform.services.auth.model;

import com.appdynamics.platform.services.auth.dto.Model.SecurityProviderType;

import java.util.Arrays;

public class LdapGroup {

  private String name;

  private String description;

  /**
   * The provider-specific unique name of the group, set to the group DN by the constructors.
   */
  private String providerUniqueName;

  /**
   * Set of roles defined for this group.
   */
  private long[] accountRoleIds;
  private SecurityProviderType securityProviderType;

  public LdapGroup() {
    securityProviderType = SecurityProviderType.LDAP;
  }

  public LdapGroup(String groupDN) {
    this.providerUniqueName = groupDN;
    securityProviderType = SecurityProviderType.LDAP;
  }

  public LdapGroup(String groupDN, String name) {
    this.providerUniqueName = groupDN;
    this.name = name;
    securityProviderType = SecurityProviderType.LDAP;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Stores the caller's array itself, so later writes to that array show through
   * getAccountRoleIds; calling with no arguments stores an empty array rather than null.
   */
  public void setAccountRoleIds(long... roleIds) {
    this.accountRoleIds = roleIds;
  }
  /**
   * Returns the stored array itself, which is null until setAccountRoleIds is called.
   */
  public long[] getAccountRoleIds() {
    return accountRoleIds;
  }

  public void setProviderUniqueName(String providerUniqueName) {
    this.providerUniqueName = providerUniqueName;
  }

  public String getProviderUniqueName() {
    return providerUniqueName;
  }

  public void setSecurityProviderType(SecurityProviderType securityProviderType) {
    this.securityProviderType = securityProviderType;
  }

  public SecurityProviderType getSecurityProviderType() {
    return securityProviderType;
  }

  @Override
  public String toString() {
    final String TAB = "    ";

    String retValue = "";

    // Starts with Object's default toString, class name and identity hash, in place of the name
    // field.
    retValue = "Group ( "
        + super.toString() + TAB
        + "description = " + description + TAB
        + "securityProviderType = " + securityProviderType
        + "providerUniqueName = " + providerUniqueName
        + "accountRoleIds = " + Arrays.toString(accountRoleIds)
        + " )";

    return retValue;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    LdapGroup group = (LdapGroup) o;

    // Null-safe comparison: two groups whose names are both null count as equal here.
    if (getName() != null ? !getName().equals(group.getName()) : group.getName() != null) return false;
    if (providerUniqueName != null ? !providerUniqueName.equals(group.providerUniqueName)
        : group.providerUniqueName != null) {
      return false;
    }
    if (securityProviderType != group.securityProviderType) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields equals compares, with 31 as the multiplier; a null name or
    // unique name contributes 0.
    int result = getName() != null ? getName().hashCode() : 0;
    result = 31 * result + (providerUniqueName != null ? providerUniqueName.hashCode() : 0);
    result = 31 * result + securityProviderType.hashCode();
    return result;
  }
}
