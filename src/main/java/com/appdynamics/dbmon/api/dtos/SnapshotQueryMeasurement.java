/*
 * Mutable holder for one query captured in a snapshot: when it ran, its text, the snapshot GUID,
 * and the nodeId, btId and dbBackendId it is tied to, plus the database server type. Setters store
 * values without checks, so unset longs read as 0 and unset references as null.
 */
package com.appdynamics.dbmon.api.dtos;

import com.google.common.base.MoreObjects;

public class SnapshotQueryMeasurement {
	private long timestamp;
	private String queryText;
	private String snapshotGuid;
	private long nodeId;
	private long btId;
	private long dbBackendId;
	private DBServerType dbServerType; 	

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getQueryText() {
		return queryText;
	}

	public void setQueryText(String queryText) {
		this.queryText = queryText;
	}

	public String getSnapshotGuid() {
		return snapshotGuid;
	}

	public void setSnapshotGuid(String snapshotGuid) {
		this.snapshotGuid = snapshotGuid;
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public long getBtId() {
		return btId;
	}

	public void setBtId(long btId) {
		this.btId = btId;
	}

	public long getDbBackendId() {
		return dbBackendId;
	}

	public void setDbBackendId(long dbBackendId) {
		this.dbBackendId = dbBackendId;
	}

	public DBServerType getDbServerType() {
		return dbServerType;
	}

	public void setDbServerType(DBServerType dbServerType) {
		this.dbServerType = dbServerType;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("timestamp", timestamp)
				.add("queryText", queryText)
				.add("snapshotGuid", snapshotGuid)
				.add("nodeId", nodeId)
				.add("btId", btId)
				.add("dbBackendId", dbBackendId)
				.add("dbServerType", dbServerType == null ? null : dbServerType.name())
				.toString();
	}
}
