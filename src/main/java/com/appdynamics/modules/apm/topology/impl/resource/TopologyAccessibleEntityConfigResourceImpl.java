/*
 * Answers which permission actions the RBAC layer may check for each topology entity type, keyed
 * by the type's name string. The constructor indexes every enum constant once by that name, and
 * both accessors then only read the map. An unknown type name yields an empty set instead of null,
 * while known names return the enum's own set.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.platform.services.rbac.AccessibleEntityConfigResource;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@Singleton
public class TopologyAccessibleEntityConfigResourceImpl implements AccessibleEntityConfigResource {
    /**
     * Keyed by each constant's entityTypeId and filled only in the constructor; getEntityTypeIds
     * hands out a live view of its keys.
     */
    private final Map<String, AccessibleEntity> accessibleEntityMap;

    /**
     * Each constant pairs an AccessibleEntityType name with its allowed actions; both constants
     * here list CREATE, READ, UPDATE and DELETE.
     */
    private enum AccessibleEntity {
        APPLICATION(AccessibleEntityType.APPLICATION.name(), Permission.Action.CREATE, Permission.Action.READ,
                Permission.Action.UPDATE, Permission.Action.DELETE),
        TIER(AccessibleEntityType.TIER.name(), Permission.Action.CREATE, Permission.Action.READ,
                Permission.Action.UPDATE, Permission.Action.DELETE);

        private EnumSet<Permission.Action> supportedActions;
        private String entityTypeId;

        /**
         * Copies the varargs into an EnumSet, so duplicate actions collapse and no arguments give
         * an empty set.
         */
        AccessibleEntity(String entityTypeId, Permission.Action... permissionActions) {
            this.entityTypeId = entityTypeId;
            supportedActions = EnumSet.noneOf(Permission.Action.class);
            for (Permission.Action action : permissionActions) {
                supportedActions.add(action);
            }
        }
    }

    public TopologyAccessibleEntityConfigResourceImpl() {
        AccessibleEntity[] accessibleEntities = AccessibleEntity.values();
        accessibleEntityMap = new HashMap<>(accessibleEntities.length);
        for (AccessibleEntity accessibleEntity : accessibleEntities) {
            // Two constants with the same type id would leave only the later one in the map.
            accessibleEntityMap.put(accessibleEntity.entityTypeId, accessibleEntity);
        }
    }

    @Override
    public Set<Permission.Action> getPermissionActions(String entityTypeId) {
        AccessibleEntity accessibleEntity = accessibleEntityMap.get(entityTypeId);
        // For example, "TIER" yields {CREATE, READ, UPDATE, DELETE}, while an unmapped or null id
        // falls through to the empty set.
        return accessibleEntity == null ? Collections.emptySet() : accessibleEntity.supportedActions;
    }

    @Override
    public Set<String> getEntityTypeIds() {
        return accessibleEntityMap.keySet();
    }
}
