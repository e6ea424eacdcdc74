/*
 * Holds one scoped group: its description, provider unique name, account role ids and security
 * provider type, on top of what AScopedConfigObject carries. Equality and hashing use only the
 * name, provider unique name and security provider type, so two groups that differ only in
 * description or roles count as the same group.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Arrays;

@UiCodeGen
@TSCodeGen(exclude = true)
public class Group extends AScopedConfigObject {

  private static final long serialVersionUID = 1L;
  private String description;
  private String providerUniqueName;
  private long[] accountRoleIds;
  private SecurityProviderType securityProviderType;


  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Varargs, so a call with no arguments stores an empty array. An array passed in is kept as
   * given, not copied.
   */
  public void setAccountRoleIds(long... roleIds) {
    this.accountRoleIds = roleIds;
  }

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

    // Arrays.toString prints a null role array as "null" and an empty one as "[]".
    retValue = "Group ( "
        + super.toString() + TAB
        + "description = " + this.description + TAB
        + "securityProviderType = " + this.securityProviderType + "providerUniqueName = " + this.providerUniqueName + "accountRoleIds = " + Arrays.toString(accountRoleIds) + " )";

    return retValue;
  }

  @Override
  public boolean equals(Object o) {
    // Equal when the names, providerUniqueName (null matches null) and securityProviderType all
    // match. Description and accountRoleIds are not compared.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Group group = (Group) o;

    if (!getName().equals(group.getName())) return false;
    if (providerUniqueName != null ? !providerUniqueName.equals(group.providerUniqueName) : group.providerUniqueName != null)
      return false;
    if (securityProviderType != group.securityProviderType) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds in the same three fields as equals with the usual factor 31; for example, name hash h
    // and a null provider name give 31*h before the type's hash is added. getName() and
    // securityProviderType are dereferenced directly, so both must be non-null here.
    int result = getName().hashCode();
    result = 31 * result + (providerUniqueName != null ? providerUniqueName.hashCode() : 0);
    result = 31 * result + securityProviderType.hashCode();
    return result;
  }
}
