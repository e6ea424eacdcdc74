package com.appdynamics.controller.mds.rbac;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;

import java.util.Optional;

/**
 * Translates a permission asked in MDS terms (an accessible entity type, the MDS id of an entity and
 * a CREATE, READ, UPDATE or DELETE action) into the controller permission that decides it: the
 * entity of the controller that the MDS entity maps to, or the account for the account-wide types,
 * and the controller action.
 */
public final class MdsPermissionMapping {

    private MdsPermissionMapping() {
    }

    /**
     * @return the controller entity on which the permission is checked; empty when an MDS entity has
     * no controller counterpart
     */
    public static Optional<EntityDefinition> toControllerEntity(MdsMappingRowManager mdsMappingRowManager,
                                                                AccessibleEntityType type, String entityId) {
        if (type == null) {
            return Optional.of(new EntityDefinition(EntityType.ACCOUNT));
        }
        switch (type) {
            case APPLICATION:
            case TIER:
            case BUSINESS_TRANSACTION:
            case BACKEND:
            case THREAD:
                if (entityId == null) {
                    return Optional.of(new EntityDefinition(EntityType.ACCOUNT));
                }
                Optional<IEntityDefinition> mapped = mdsMappingRowManager.getControllerEntityDefinitionByMdsGuid(entityId);
                return mapped.map(definition -> new EntityDefinition(definition.getEntityType(), definition.getEntityId()));
            default:
                // the other types are account-wide settings of the controller
                return Optional.of(new EntityDefinition(EntityType.ACCOUNT));
        }
    }

    /**
     * @param permission a CREATE, READ, UPDATE or DELETE action name, or the name of a controller
     *                   {@link PermissionAction}
     * @return the controller action deciding the permission; empty for an unknown name
     */
    public static Optional<PermissionAction> toControllerAction(AccessibleEntityType type, String permission) {
        AccessManagement.Permission.Action action;
        try {
            action = AccessManagement.Permission.Action.valueOf(permission);
        } catch (IllegalArgumentException | NullPointerException e) {
            try {
                return Optional.of(PermissionAction.valueOf(permission));
            } catch (IllegalArgumentException | NullPointerException notAControllerAction) {
                return Optional.empty();
            }
        }
        return Optional.of(toControllerAction(type, action));
    }

    public static PermissionAction toControllerAction(AccessibleEntityType type, AccessManagement.Permission.Action action) {
        switch (type == null ? AccessibleEntityType.ACCOUNT : type) {
            case DBMON_COLLECTOR_CONFIGURATION:
            case DBMON_ACCOUNT_CONFIGURATION:
                if (action == AccessManagement.Permission.Action.READ) {
                    return PermissionAction.VIEW_DBMON_UI;
                }
                return action == AccessManagement.Permission.Action.CREATE
                        ? PermissionAction.DBMON_CREATE_COLLECTOR : PermissionAction.CONFIG_DBMON;
            case DBMON_COLLECTOR_DATA:
            case DBMON_ACCOUNT_DATA:
                return action == AccessManagement.Permission.Action.READ
                        ? PermissionAction.VIEW_DBMON_UI : PermissionAction.CONFIG_DBMON;
            case USER:
            case API_KEY:
            case API_CLIENT:
            case USER_GROUP:
            case ROLE:
            case PERMISSION:
                return PermissionAction.ADMINISTER_RBAC;
            case METER_CONFIG:
                return PermissionAction.METER_CONFIG;
            case LICENSE_RULE:
            case LICENSE_USAGE:
            case ACCOUNT_LICENSE:
            case ENTERPRISE_LICENSE:
                return PermissionAction.ADMINISTER_LICENSE;
            case FEDERATED_FRIEND_CONFIG:
                return PermissionAction.CONFIG_FEDERATION;
            case GLOBAL_CONFIGURATION:
            case ENTITY_LIFECYCLE_CONFIG:
            case ENTITY_RELATIONSHIP:
            case ENTITY_TYPE:
            case CONFIG_RULE:
            case CONFIG_SCOPE:
                return action == AccessManagement.Permission.Action.READ ? PermissionAction.VIEW : PermissionAction.MDS_ADMIN;
            default:
                // accounts and topology entities
                switch (action) {
                    case READ:
                        return PermissionAction.VIEW;
                    case DELETE:
                        return PermissionAction.DELETE;
                    default:
                        return PermissionAction.EDIT;
                }
        }
    }
}
