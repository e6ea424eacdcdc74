/*
 * Lists the roles a database server can take: standalone, several MongoDB replica-set, shard and
 * routing roles, one Oracle role, Cassandra and Couchbase node roles, and CUSTOM. A single static
 * helper tests for STANDALONE.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum DBServerRole {
    STANDALONE,

    // MongoDB
    MONGODB_REPLICASET_PRIMARY,
    MONGODB_REPLICASET_SECONDARY,
    MONGODB_SHARD_STANDALONE,
    MONGODB_SHARD_PRIMARY,
    MONGODB_SHARD_SECONDARY,
    MONGODB_ROUTING_SERVICE,

    // Oracle
    ORACLE_RAC_INSTANCE,

    // NoSQL database role
    CASSANDRA_NODE,
    COUCHBASE_NODE,

    CUSTOM;

    /**
     * Returns true only for STANDALONE. MONGODB_SHARD_STANDALONE, every other constant and null
     * all return false.
     */
    public static boolean isDBServerStandalone(DBServerRole dbServerRole) {
        return dbServerRole == STANDALONE;
    }
}
