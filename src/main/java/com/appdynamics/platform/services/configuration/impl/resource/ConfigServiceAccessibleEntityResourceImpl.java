/*
 * Reports which permission actions each configuration entity type supports. A private enum lists
 * config rules and config scopes, each with create, read, update and delete. The constructor
 * indexes the enum constants by their type id string, so a lookup goes from id to its allowed
 * actions. An id that is not indexed yields an empty set.
 */
package com.appdynamics.platform.services.configuration.impl.resource;

import static com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action.CREATE;
import static com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action.DELETE;
import static com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action.READ;
import static com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission.Action.UPDATE;

import com.appdynamics.platform.services.rbac.AccessibleEntityConfigResource;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigServiceAccessibleEntityResourceImpl implements AccessibleEntityConfigResource {

    private final Map<String, AccessibleEntity> accessibleEntityMap;

    private enum AccessibleEntity {
        CONFIG_RULE(AccessibleEntityType.CONFIG_RULE.name(), CREATE, READ, UPDATE, DELETE),
        CONFIG_SCOPE(AccessibleEntityType.CONFIG_SCOPE.name(), CREATE, READ, UPDATE, DELETE);

        private EnumSet<AccessManagement.Permission.Action> supportedActions;
        private String entityTypeId;

        AccessibleEntity(String entityTypeId, AccessManagement.Permission.Action... permissionActions) {
            this.entityTypeId = entityTypeId;
            // Starts from an empty EnumSet so that the varargs list alone decides the supported
            // actions, and any repeated action is kept only once.
            this.supportedActions = EnumSet.noneOf(AccessManagement.Permission.Action.class);
            for (AccessManagement.Permission.Action action : permissionActions) {
                this.supportedActions.add(action);
            }
        }
    }

    public ConfigServiceAccessibleEntityResourceImpl() {
        AccessibleEntity[] accessibleEntities = AccessibleEntity.values();
        accessibleEntityMap = new HashMap<>(accessibleEntities.length);
        for (AccessibleEntity accessibleEntity : accessibleEntities) {
            // Keys come from AccessibleEntityType names, so an id such as CONFIG_RULE maps to the
            // matching constant; if two constants shared an id, the later one would replace the
            // earlier.
            accessibleEntityMap.put(accessibleEntity.entityTypeId, accessibleEntity);
        }
    }

    @Override
    public Set<AccessManagement.Permission.Action> getPermissionActions(String entityTypeId) {
        AccessibleEntity accessibleEntity = accessibleEntityMap.get(entityTypeId);
        // An unrecognised or null id yields an immutable empty set rather than null; a known id
        // returns the set held by the enum constant itself.
        return (accessibleEntity == null)
            ? Collections.emptySet()
            : accessibleEntity.supportedActions;
    }

    @Override
    public Set<String> getEntityTypeIds() {
        // Returns the map's live key view, which holds one id per enum constant.
        return accessibleEntityMap.keySet();
    }

}
