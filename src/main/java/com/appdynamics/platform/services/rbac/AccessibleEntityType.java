package com.appdynamics.platform.services.rbac;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Current set of configuration and data elements in the system that can be used as targets for
 * viewing, editing, etc.
 */
public enum AccessibleEntityType {
    GLOBAL_CONFIGURATION,
    ACCOUNT,
    USER,
    API_KEY,
    API_CLIENT,
    USER_GROUP,
    ROLE,
    PERMISSION,
    ENTITY_LIFECYCLE_CONFIG,
    ENTITY_RELATIONSHIP,
    ENTITY_TYPE,
    APPLICATION,
    TIER,
    CONFIG_RULE,
    CONFIG_SCOPE,
    BUSINESS_TRANSACTION,
    BACKEND,
    THREAD,
    DBMON_COLLECTOR_CONFIGURATION,
    DBMON_COLLECTOR_DATA,
    DBMON_ACCOUNT_CONFIGURATION,
    DBMON_ACCOUNT_DATA,
    METER_CONFIG,
    FEDERATED_FRIEND_CONFIG,
    LICENSE_RULE,
    LICENSE_USAGE,
    ACCOUNT_LICENSE,
    ENTERPRISE_LICENSE;

    /**
     * Immutable, so callers share this instance and cannot change it. A new permission-related
     * constant is only included if it is also listed here.
     */
    private static final Set<AccessibleEntityType> RBAC_ENTITY_TYPES =
            ImmutableSet.of(USER, API_KEY, API_CLIENT, USER_GROUP, ROLE, PERMISSION);

    /**
     * Gets the Permission-related entity types as enums.
     *
     * @return Set of enum values.
     */
    public static Set<AccessibleEntityType> getRbacEntityTypes() {
        // Returns the shared set without copying; add or remove throws
        // UnsupportedOperationException.
        return RBAC_ENTITY_TYPES;
    }
};
