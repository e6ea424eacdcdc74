/*
 * Collects permissions on DASHBOARD entities and answers whether an action is allowed on one.
 * addPermission files each row under the all-dashboards map when the dashboard id is 0, otherwise
 * under a per-action map for that dashboard, and records which dashboards got granular entries;
 * isActionAllowed checks the dashboard's own entry first, then the all-dashboards entry, and
 * denies when neither exists.
 */
package com.fenvetra.ee.controller.beans.manage.permissions;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.entity.PermissionEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import com.google.common.base.Optional;
import java.util.Set;

/**
 * This class hold permissions for dashboards.
 */
public class DashboardPermissions extends APermissionsCollector {
    /**
     * Entries for dashboard id 0, meaning every dashboard, keyed by action and OR-merged.
     */
    private final Map<PermissionAction, Boolean> allDashboardsPermissions = new HashMap<>();
    /**
     * Per action, the explicit answer for each specific dashboard.
     */
    private final Map<PermissionAction, Map<EntityDefinition, Boolean>> dashboardSpecificPermissions = new HashMap<>();
    private final Set<EntityDefinition> specificDashboards = new HashSet<>();

    @Override
    public void validatePermissionSet() {
    } // anything goes

    /**
     * Tells whether an action is allowed on a dashboard. Granular dashboard specific permissions are checked first, followed by
     * all dashboards permissions if none of the previous match.
     */
    public boolean isActionAllowed(EntityDefinition affectedEntity, PermissionAction action) {
        // Other types throw here, while addPermission only skips them.
        if (affectedEntity.getEntityType() != EntityType.DASHBOARD) {
            throw new IllegalArgumentException("Entity type [" + affectedEntity.getEntityType() + "] is invalid");
        }

        // Id 0 is never stored in the specific map, so it goes straight to the all-dashboards
        // entry.
        if (affectedEntity.getEntityId() != 0) {
            // try checking permission on dashboard-specific permissions
            Map<EntityDefinition, Boolean> affectedEntityVsPermission = dashboardSpecificPermissions.get(action);
            if (affectedEntityVsPermission != null) {
                Boolean isAllowed = affectedEntityVsPermission.get(affectedEntity);
                if (isAllowed != null) {
                    // A stored false for the dashboard ends the search even when all dashboards
                    // are allowed.
                    return isAllowed;
                }
            }
        }

        // try checking permission on all-dashboards permissions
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

        // Rows on other entity types are skipped silently.
        if (affectedEntity.getEntityType() != EntityType.DASHBOARD) {
            return;
        }

        if (affectedEntity.getEntityId() == 0) {
            addPermissionToNonEntitySpecificPermissionMap(allDashboardsPermissions, permission);
        } else {
            // Example: EDIT allowed on dashboard 9 stores
            // dashboardSpecificPermissions[EDIT][dashboard 9] = true and adds dashboard 9 to
            // specificDashboards.
            Map<EntityDefinition, Boolean> affectedEntityVsPermission = dashboardSpecificPermissions.computeIfAbsent(action, k -> new HashMap<>());
            addPermissionToEntitySpecificPermissionMap(affectedEntityVsPermission, permission);

            // remember dashboards that have granular permissions
            specificDashboards.add(affectedEntity);
        }
    }

    @Override
    public boolean isEmpty() {
        return allDashboardsPermissions.isEmpty() && dashboardSpecificPermissions.isEmpty();
    }

    public Set<EntityDefinition> getDashboardsWithPermissionsSet() {
        // Read-only view of the live set, so it reflects rows added later.
        return Collections.unmodifiableSet(specificDashboards);
    }
}
