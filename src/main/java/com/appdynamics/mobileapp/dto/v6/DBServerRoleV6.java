package com.appdynamics.mobileapp.dto.v6;

import com.fenvetra.ee.controller.api.dto.dbmon.DBServerRole;

/**
 * {@link DBServerRole} as the mobile app API shows it; the constants mirror it by name.
 */
public enum DBServerRoleV6 {
    STANDALONE,
    MONGODB_REPLICASET_PRIMARY,
    MONGODB_REPLICASET_SECONDARY,
    MONGODB_SHARD_STANDALONE,
    MONGODB_SHARD_PRIMARY,
    MONGODB_SHARD_SECONDARY,
    MONGODB_ROUTING_SERVICE,
    ORACLE_RAC_INSTANCE,
    CASSANDRA_NODE,
    COUCHBASE_NODE,
    CUSTOM;

    /**
     * @return the constant of the same name, or null for null
     */
    public static DBServerRoleV6 convert(DBServerRole value) {
        return value == null ? null : valueOf(value.name());
    }
}
