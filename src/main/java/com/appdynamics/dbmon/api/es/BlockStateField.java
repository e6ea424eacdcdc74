/*
 * Constant attribute keys for block-state events, pairing blocker and blocked session, client and
 * user identifiers with lock, query and duration fields.
 */
package com.appdynamics.dbmon.api.es;

/**
 * Field names for the Event Service Block State event type
 */
public interface BlockStateField {
    String SERVER_ID = "server-id";
    String CONFIG_ID = "config-id";
    String BLOCKER_SESSION_ID = "blocker-session-id";
    String BLOCKED_SESSION_ID = "blocked-session-id";
    String BLOCKER_CLIENT_ID = "blocker-client-id";
    String BLOCKED_CLIENT_ID = "blocked-client-id";
    String BLOCKER_USER_ID = "blocker-user-id";
    String BLOCKED_USER_ID = "blocked-user-id";
    String LOCK_OBJECT_NAME = "lock-object-name";
    String QUERY_ID = "query-id";
    /**
     * Camel-case key shared with the other event field interfaces, unlike the hyphenated names
     * here.
     */
    String TIMESTAMP = "eventTimestamp";
    String BLOCK_DURATION_MS = "block-duration-ms";
    String BLOCKER_QUERY_ID = "blocker-query-id";
}
