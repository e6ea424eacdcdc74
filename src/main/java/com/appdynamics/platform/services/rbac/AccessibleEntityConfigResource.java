package com.appdynamics.platform.services.rbac;

import com.appdynamics.platform.services.rbac.dto.AccessManagement;

import java.util.Set;

/**
 * Keyed by the entity type name as a string, not by the AccessibleEntityType enum.
 */
public interface AccessibleEntityConfigResource {
    /**
     * Gets the defined list of available {@link AccessManagement.Permission.Action}s for an {@link
     * AccessibleEntityType entity type}.
     *
     * @param accessibleEntityTypeName The type of entity to access.
     * @return Set of allowable Actions for the entity.
     */
    Set<AccessManagement.Permission.Action> getPermissionActions(String accessibleEntityTypeName);

    /**
     * Gets the defined list of accessible entity type ids.
     *
     * @return Set of entity type ids
     */
    Set<String> getEntityTypeIds();
}
