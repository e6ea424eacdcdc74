/*
 * Decides whether a user's security provider type may be combined with a user group's provider
 * type.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class SecurityProviderTypeHelper {
  public static boolean isUserAndUserGroupCompatible(
      SecurityProviderType userProviderType,
      SecurityProviderType userGroupProviderType) {
    // When either side is LDAP, both sides must be LDAP. Any other pair counts as compatible,
    // including two nulls. For example, (LDAP, LDAP) gives true and LDAP with any other type gives
    // false.
    if (userProviderType == SecurityProviderType.LDAP ||
        userGroupProviderType == SecurityProviderType.LDAP) {
      return userProviderType == userGroupProviderType;
    }

    return true;
  }
}
