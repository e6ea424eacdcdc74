/*
 * String keys for wait-time events: session, client, query, schema and user identifiers, snapshot
 * and application, tier and node context, a statement's start and end offsets, its duration in
 * milliseconds and its command type.
 */
package com.appdynamics.dbmon.api.es;

public interface WaitTimeField {
    String CONFIG_ID = "config-id";
    String SERVER_ID = "server-id";
    String SESSION_ID = "session-id";
    String CLIENT_ID = "client-id";
    String QUERY_ID = "query-id";
    String GROUP_ID = "group-id";
    String SCHEMA_ID = "schema-id";
    String NAMESPACE_ID = "namespace-id";
    /**
     * Same camel-case timestamp key as the other event field interfaces.
     */
    String TIMESTAMP = "eventTimestamp";
    String WAIT_STATE_ID = "wait-state-id";
    String PROGRAM_ID = "program-id";
    String APPNAME_ID = "app-name-id";
    String DB_USER_ID = "db-user-id";
    String MODULE_ID = "module-id";
    String SNAPSHOT_GUID = "snapshot-guid";
    String APPLICATION_ID = "application-id";
    String TIER_ID = "tier-id";
    String NODE_ID = "node-id";
    String BT_ID = "bt-id";
    String STATEMENT_START_OFFSET = "statement-start-offset";
    String STATEMENT_END_OFFSET = "statement-end-offset";
    String DURATION_MS = "duration-ms";
    String COMMAND_TYPE = "command-type";
}
