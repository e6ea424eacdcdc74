/*
 * Contract for checking permissions on accessible entity types by user and account name, for
 * listing permissions, and for clearing cached permissions. The cache clearing is split by
 * principal kind: a principal, a role, a user group, a user, an API key or an API client. These
 * methods are how a caller signals that a change should replace earlier cached results.
 */
package com.appdynamics.platform.identityaccess;

import com.appdynamics.platform.services.common.Principal;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IdentityAccessClient {
    boolean checkPermission(
            String userName,
            String accountName,
            AccessibleEntityType accessibleEntityType,
            AccessManagement.Permission.Action action);

    /**
     * Same shape as checkPermission, but the permission is a free-form string rather than an
     * Action value.
     */
    boolean checkCustomPermission(
            String userName,
            String accountName,
            AccessibleEntityType accessibleEntityType,
            String customPermission);

    /**
     * Checks creation against object references and takes no account name.
     */
    boolean checkCreatePermission(
            String userName,
            AccessibleEntityType accessibleEntityType,
            Collection<CommonModel.ObjectReference> objectRefs);

    List<AccessManagement.Permission> getPermissions(
            AccessibleEntityType accessibleEntityType,
            AccessManagement.Permission.Action action);

    /**
     * Describes a permission in terms of a source and a target entity type for a single action.
     */
    AccessManagement.EntityActionPermission getEntityActionPermission(
            AccessibleEntityType sourceAccessibleEntityType,
            AccessibleEntityType targetAccessibleEntityType,
            AccessManagement.Permission.Action action);

    /**
     * Takes the account name before the user name, the reverse of the check methods above, so the
     * arguments are easy to swap by mistake.
     */
    Set<AccessManagement.Permission.Action> getAllowedAction(
            String accountName,
            String userName,
            AccessibleEntityType accessibleEntityType);

    /**
     * Scoped to one principal and one entity type, narrower than the name-based methods below.
     */
    void invalidateCachedEntityTypePermissions(
            Principal principal, AccessibleEntityType accessibleEntityType);

    /**
     * Each method from here on clears cached results for one named principal kind inside one
     * account.
     */
    void invalidateCachedRolePermissions(String accountName, String roleName);

    void invalidateCachedUserGroupPermissions(
            String accountName, String userGroupName);

    void invalidateCachedUserPermissions(String accountName, String userName);

    void invalidateCachedApiKeyPermissions(
            String accountName, String apiKeyName);

    void invalidateCachedApiClientPermissions(
            String accountName, String apiClientName);
}
