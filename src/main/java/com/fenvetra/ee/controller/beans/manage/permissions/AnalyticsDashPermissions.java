package com.fenvetra.ee.controller.beans.manage.permissions;

import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;
import com.fenvetra.ee.controller.entity.AnalyticsSavedSearchEntity;
import com.fenvetra.ee.controller.entity.GroupEntity;
import com.fenvetra.ee.controller.entity.PermissionEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.google.common.base.Optional;
import java.util.Set;

import javax.persistence.EntityManager;

/**
 * This class hold permissions for analytics dashboards.
 */
public class AnalyticsDashPermissions extends APermissionsCollector {
    // These are basically a set of permissions assigned to user or group of users
    // These might contain duplicate actions with different boolean values
    private final Map<PermissionAction, Boolean> allDashboardsPermissions = new HashMap<>();
    /**
     * Keyed by action, then by dashboard. This map holds only entries with a non-zero entity id;
     * id 0 goes to allDashboardsPermissions.
     */
    private final Map<PermissionAction, Map<EntityDefinition, Boolean>> dashboardSpecificPermissions = new HashMap<>();

    /**
     * No combination of entries is rejected here, so explicit denies are kept and take part in
     * lookups.
     */
    @Override
    public void validatePermissionSet() {
    } // anything goes

    /**
     * Tells whether an action is allowed on a dashboard. Granular dashboard specific permissions are checked first, followed by
     * all dashboards permissions if none of the previous match.
     * Before that, the owner of the dashboard and Analytics Administrators are always allowed.
     *
     * @param affectedEntity Affected Entity Definition includes entity type and id
     * @param action Action Type Corresponding to the matched Permissions Entity
     * @param entityManager Entity Manager
     * @param user user / userEntity
     * @param identityUserId user identifier
     * @throws UnauthorizedAccessException if the dashboard belongs to another account
     */
    public boolean isActionAllowed(EntityDefinition affectedEntity, PermissionAction action,
                                   EntityManager entityManager, UserEntity user, Long identityUserId) throws UnauthorizedAccessException {

        //Analytics Default Dashboard is always allowed for all users.
        if(affectedEntity.getEntityType().equals(EntityType.ANALYTICS_DASHBOARD_LEGACY)){
            return true;
        }

        // The legacy type has already returned, so it is the only other type tolerated. Any other
        // type is a caller error, not a denial.
        if (!affectedEntity.getEntityType().equals(EntityType.ANALYTICS_DASHBOARD)) {
            throw new IllegalArgumentException("Entity type [" + affectedEntity.getEntityType() + "] is invalid");
        }

        //Check if analytics search entity is valid
        AnalyticsSavedSearchEntity entity = entityManager
                .find(AnalyticsSavedSearchEntity.class, affectedEntity.getEntityId());

        // A missing dashboard skips both the account and the owner check and is judged by roles
        // and permission maps alone. The account check comes before every allow path below, so a
        // dashboard of another account throws even for an administrator.
        if (entity != null && !entity.getAccount().getId().equals(user.getAccount().getId())) {
            throw new UnauthorizedAccessException("Invalid Account: " + "Principal [" + user.getName() + "], " + "Entity [" + affectedEntity + "]");
        }

        // if the user is the owner then it is allowed
        if ((entity != null) && entity.getCreatedBy().getId().equals(identityUserId)) {
            return true;
        }

        //Administrators permission override and will always have access irrespective of what the permissions say.
        Set<AccountRoleEntity> roles = user.getAccountRoles();
        // A role counts only if it is read-only and named exactly "Analytics Administrator"; a
        // role with that name that is not read-only grants nothing.
        for (AccountRoleEntity role : roles) {
            if (role.isReadonly() && role.getName().equals("Analytics Administrator")) {
                return true;
            }
        }

        //Check if the group has the administrator role
        Set<GroupEntity> groups = user.getGroups();
        // Roles from all groups are pooled into a set, so a role shared by several groups is
        // checked once.
        Set<AccountRoleEntity> accountRoles = new HashSet<>();
        for (GroupEntity group : groups) {
            roles = group.getAccountRoles();
            accountRoles.addAll(roles);
        }
        for (AccountRoleEntity role : accountRoles) {
            if (role.isReadonly() && role.getName().equals("Analytics Administrator")) {
                return true;
            }
        }

        // Id 0 means all dashboards and skips the specific lookup. A specific entry, allow or
        // deny, overrides the all-dashboards entry for the same action.
        if (affectedEntity.getEntityId() != 0) {
            // try checking permission on dashboard-specific permissions
            Map<EntityDefinition, Boolean> affectedEntityVsPermission = dashboardSpecificPermissions.get(action);
            if (affectedEntityVsPermission != null) {
                Boolean isAllowed = affectedEntityVsPermission.get(affectedEntity);
                if (isAllowed != null) {
                    return isAllowed;
                }
            }
        }

        // try checking permission on any dashboard
        Boolean isAllowed = allDashboardsPermissions.get(action);
        if (isAllowed != null) {
            return isAllowed;
        }

        // default to the dash being not allowed
        return false;
    }

    /** Same check as isActionAllowed for an API client; the principal's details are passed explicitly.
     *
     * @throws UnauthorizedAccessException if the dashboard belongs to another account
     */
    public boolean isActionAllowedForApiClient(EntityDefinition affectedEntity, PermissionAction action,
                                               EntityManager entityManager, AccessManagement.Roles accountRoles,
                                               String apiClientId, Long identityId, long accountId)
            throws UnauthorizedAccessException {

        //Analytics Default Dashboard is always allowed for all users.
        if (affectedEntity.getEntityType().equals(EntityType.ANALYTICS_DASHBOARD_LEGACY)) {
            return true;
        }

        if (!affectedEntity.getEntityType().equals(EntityType.ANALYTICS_DASHBOARD)) {
            throw new IllegalArgumentException("Entity type [" + affectedEntity.getEntityType() + "] is invalid");
        }

        //Check if analytics search entity is valid
        AnalyticsSavedSearchEntity entity = entityManager
                .find(AnalyticsSavedSearchEntity.class, affectedEntity.getEntityId());
        // The account is compared with the passed accountId instead of a user entity. A missing
        // dashboard again skips this and the owner check.
        if (entity != null && !entity.getAccount().getId().equals(accountId)) {
            throw new UnauthorizedAccessException("Invalid Account: Principal apiClient [" + apiClientId + "], " + "Entity [" + affectedEntity + "]");
        }

        //if the apiClient is the owner then it is allowed
        if ((entity != null) && entity.getCreatedBy().getId().equals(identityId)) {
            return true;
        }

        //Administrators permission override and will always have access irrespective of what the permissions say.
        for (AccessManagement.Role role : accountRoles.getRolesList()) {
            // Only the passed roles are checked; this path does no group lookup.
            if (role.getReadOnly() && role.getName().equals("Analytics Administrator")) {
                return true;
            }
        }

        // From here on the order matches isActionAllowed: specific entry first, then
        // all-dashboards entry, then deny.
        if (affectedEntity.getEntityId() != 0) {
            // try checking permission on dashboard-specific permissions
            Map<EntityDefinition, Boolean> affectedEntityVsPermission = dashboardSpecificPermissions.get(action);
            if (affectedEntityVsPermission != null) {
                Boolean isAllowed = affectedEntityVsPermission.get(affectedEntity);
                if (isAllowed != null) {
                    return isAllowed;
                }
            }
        }

        // try checking permission on any dashboard
        Boolean isAllowed = allDashboardsPermissions.get(action);
        if (isAllowed != null) {
            return isAllowed;
        }

        // default to the dash being not allowed
        return false;
    }


    @Override
    public void addPermission(PermissionEntity permission) {
        EntityDefinition affectedEntity = permission.getAffectedEntity();

        Optional<PermissionAction> tempAction = permission.getAction();
        if (!tempAction.isPresent()) {
            return;
        }
        PermissionAction action = tempAction.get();

        // Other types, the legacy one included, are ignored. Legacy access is decided by type
        // alone in the checks above.
        if (affectedEntity.getEntityType() != EntityType.ANALYTICS_DASHBOARD) {
            return;
        }

        // Id 0 is an all-dashboards entry. Any other id is stored per action and per dashboard.
        if (affectedEntity.getEntityId() == 0) {
            addPermissionToNonEntitySpecificPermissionMap(allDashboardsPermissions, permission);
        } else {
            // The inner map is created before the merge, so isEmpty turns false after the first
            // specific permission.
            Map<EntityDefinition, Boolean> affectedEntityVsPermission = dashboardSpecificPermissions.computeIfAbsent(action, k -> new HashMap<>());
            addPermissionToEntitySpecificPermissionMap(affectedEntityVsPermission, permission);
        }
    }


    @Override
    public boolean isEmpty() {
        return allDashboardsPermissions.isEmpty() && dashboardSpecificPermissions.isEmpty();
    }
}
