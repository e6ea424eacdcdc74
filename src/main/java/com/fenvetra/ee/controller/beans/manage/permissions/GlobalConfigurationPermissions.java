/*
 * Collects account-wide permissions, those whose affected entity type is ACCOUNT, into one map
 * keyed by action. Rows are OR-merged, the set is rejected if any action ends up denied, and
 * lookups default to false.
 */
package com.fenvetra.ee.controller.beans.manage.permissions;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.PermissionEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class hold global configuration permissions (affected entity type ACCOUNT).
 */
public class GlobalConfigurationPermissions extends APermissionsCollector {
    /**
     * Keyed by action only; the entity id of each row is ignored.
     */
    private final Map<PermissionAction, Boolean> allGlobalConfigPermissions = new HashMap<>();

    @Override
    public void validatePermissionSet() throws IllegalObjectStateException {
        // A denied global configuration permission has no effect,
        // so fail fast in all cases where "deny" is specified
        for (Boolean isAllowed : allGlobalConfigPermissions.values()) {
            // Because of the OR merge, false is stored only when every row for that action was a
            // deny; one such action fails the whole set.
            if (Boolean.FALSE.equals(isAllowed)) {
                throw new IllegalObjectStateException("There is no need to" +
                        " disallow a global configuration permission" +
                        " (affected entity type == ACCOUNT). Just don't include it" +
                        " in the permission set.");
            }
        }
    }

    /**
     * Tells whether an action is allowed.
     */
    public boolean isActionAllowed(PermissionAction action) {
        Boolean isAllowed = allGlobalConfigPermissions.get(action);

        if (isAllowed != null) {
            return isAllowed;
        }

        // default to not allowed
        return false;
    }


    /**
     * Builds a new list of actions stored as true, in HashMap iteration order, which is
     * unspecified; empty when nothing is allowed.
     */
    public List<PermissionAction> getAllowedActions() {
        List<PermissionAction> allowedActions = new ArrayList<>();
        for (Map.Entry<PermissionAction, Boolean> entry : allGlobalConfigPermissions.entrySet()) {
            if (Boolean.TRUE.equals(entry.getValue())) {
                allowedActions.add(entry.getKey());
            }
        }
        return allowedActions;
    }

    @Override
    public void addPermission(PermissionEntity permission) {
        EntityDefinition affectedEntity = permission.getAffectedEntity();
        // Non-ACCOUNT rows are ignored; rows without an action are skipped by the helper.
        if (affectedEntity.getEntityType() != EntityType.ACCOUNT) {
            return;
        }

        // no entity ID in the case of GC permissions
        addPermissionToNonEntitySpecificPermissionMap(allGlobalConfigPermissions, permission);
    }

    @Override
    public boolean isEmpty() {
        return allGlobalConfigPermissions.isEmpty();
    }
}
