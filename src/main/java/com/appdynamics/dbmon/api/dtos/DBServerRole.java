/*
 * Roles a database server can play, from standalone through replica-set, shard and cluster roles
 * to custom.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum DBServerRole {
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
     * True only for STANDALONE; null or any other role gives false.
     */
    public static boolean isDBServerStandalone(final DBServerRole dbServerRole) {
        return (dbServerRole == DBServerRole.STANDALONE);
    }
}
