/*
 * String keys for snapshot-query events, tying a snapshot GUID to group, node, BT_ID and backend
 * ids.
 */
package com.appdynamics.dbmon.api.es;

public interface SnapshotQueryField {
    String GROUP_ID = "group-id";
    String SNAPSHOT_GUID = "snapshot-guid";
    String NODE_ID = "node-id";
    String BT_ID = "bt-id";
    String DB_BACKEND_ID = "db-backend-id";
    String TIMESTAMP = "eventTimestamp";
}
