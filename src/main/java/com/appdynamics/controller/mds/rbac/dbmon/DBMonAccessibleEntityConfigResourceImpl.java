/*
 * Declares which MDS actions apply to each database monitoring entity type. A private enum lists
 * the four types with their allowed actions, and the constructor indexes them by type name into a
 * map that both lookups read, so an unknown or null name gets an empty set and the type ids are
 * exactly the enum's four names.
 */
package com.appdynamics.controller.mds.rbac.dbmon;

import com.appdynamics.platform.services.rbac.AccessibleEntityConfigResource;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement.Permission;
import com.google.inject.Singleton;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The database monitoring entity types that permissions can name: collector and account
 * configurations, which can be created, read, changed and deleted, and the data collected for
 * them, which can only be read.
 */
@Singleton
public class DBMonAccessibleEntityConfigResourceImpl implements AccessibleEntityConfigResource {

    /**
     * Keyed by AccessibleEntityType name, e.g. "DBMON_ACCOUNT_DATA" maps to the entry allowing
     * READ only.
     */
    private final Map<String, AccessibleEntity> accessibleEntityMap;

    private enum AccessibleEntity {
        DBMON_COLLECTOR_CONFIGURATION(AccessibleEntityType.DBMON_COLLECTOR_CONFIGURATION.name(), Permission.Action.CREATE,
                Permission.Action.READ, Permission.Action.UPDATE, Permission.Action.DELETE),
        DBMON_COLLECTOR_DATA(AccessibleEntityType.DBMON_COLLECTOR_DATA.name(), Permission.Action.READ),
        DBMON_ACCOUNT_CONFIGURATION(AccessibleEntityType.DBMON_ACCOUNT_CONFIGURATION.name(), Permission.Action.CREATE,
                Permission.Action.READ, Permission.Action.UPDATE, Permission.Action.DELETE),
        DBMON_ACCOUNT_DATA(AccessibleEntityType.DBMON_ACCOUNT_DATA.name(), Permission.Action.READ);

        private final EnumSet<Permission.Action> supportedActions;
        private final String entityTypeId;

        /**
         * Starting from an empty EnumSet and adding the varargs gives a set for any count of
         * actions.
         */
        AccessibleEntity(String entityTypeId, Permission.Action... permissionActions) {
            this.entityTypeId = entityTypeId;
            supportedActions = EnumSet.noneOf(Permission.Action.class);
            Collections.addAll(supportedActions, permissionActions);
        }
    }

    public DBMonAccessibleEntityConfigResourceImpl() {
        AccessibleEntity[] accessibleEntities = AccessibleEntity.values();
        // Sized to the four constants; distinct names mean no entry overwrites another.
        accessibleEntityMap = new HashMap<>(accessibleEntities.length);
        for (AccessibleEntity accessibleEntity : accessibleEntities) {
            accessibleEntityMap.put(accessibleEntity.entityTypeId, accessibleEntity);
        }
    }

    @Override
    public Set<Permission.Action> getPermissionActions(String entityTypeId) {
        AccessibleEntity accessibleEntity = accessibleEntityMap.get(entityTypeId);
        // HashMap.get returns null for an unknown or null id, giving the empty set.
        return accessibleEntity == null ? Collections.emptySet() : accessibleEntity.supportedActions;
    }

    @Override
    public Set<String> getEntityTypeIds() {
        return accessibleEntityMap.keySet();
    }
}
