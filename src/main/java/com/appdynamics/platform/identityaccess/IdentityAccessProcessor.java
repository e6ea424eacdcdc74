/*
 * Pluggable permission check that takes user and account ids and names the permission as a plain
 * string.
 */
package com.appdynamics.platform.identityaccess;

import com.appdynamics.platform.services.rbac.AccessibleEntityType;

public interface IdentityAccessProcessor {
    boolean checkPermission(
            String userId,
            String accountId,
            AccessibleEntityType accessibleEntityType,
            String permission);
}
