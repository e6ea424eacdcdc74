/*
 * Wraps a User with the LDAP groups found for them; name, display name and provider name are read
 * through from the wrapped User. Both group getters treat a null group array as empty, so callers
 * get a zero-length array before setGroups is called.
 */
package com.appdynamics.platform.services.auth.model;

import com.appdynamics.platform.services.auth.dto.Model.User;

import java.util.Arrays;

/** This class represents the user and groups the user belongs to */
public class LdapUser {
  /**
   * Builds a new array in group order holding each group's providerUniqueName; an entry is null
   * for a group whose unique name was never set.
   */
  public String[] getGroupDNs() {
    if (null == groups) {
      return new String[0];
    }
    String[] groupDNs = new String[groups.length];
    int i = 0;
    for (LdapGroup group : groups) {
      groupDNs[i++] = group.getProviderUniqueName();
    }
    return groupDNs;
  }

  public LdapGroup[] getGroups() {
    if (null == groups) {
      return new LdapGroup[0];
    }
    // Returns the stored array itself, so writing into it changes this user's groups.
    return groups;
  }

  public void setGroups(LdapGroup[] groups) {
    this.groups = groups;
  }

  private LdapGroup[] groups;
  private static final long serialVersionUID = 1L;
  private User user;

  public LdapUser(User user) {
    this.user = user;
  }

  /**
   * Throws NullPointerException if the user passed to the constructor was null.
   */
  public String getName() {
    return user.getName();
  }

  public String getDisplayName() {
    return user.getDisplayName();
  }

  public String getProviderName() {
    return user.getProviderName();
  }

  public User getUser() {
    return user;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("LDAPUser");
    // Arrays.deepToString calls each LdapGroup's toString, so every group's description, type,
    // unique name and role ids appear.
    sb.append("{groups=").append(groups == null ? "null" : Arrays.deepToString(groups).toString());
    sb.append('}');
    sb.append("\n");
    return sb.toString();
  }
}
