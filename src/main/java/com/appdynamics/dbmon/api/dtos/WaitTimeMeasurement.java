/*
 * Mutable holder for one wait-time sample. It ties a timestamp and a wait duration to a query and
 * group, and to ids for the server, schema, namespace, client, session, database user, wait state,
 * program, app name, module and config. It also carries statement offsets, a snapshot GUID and a
 * command type. Setters store values as given with no checks or conversion, and toString prints
 * every field.
 */
package com.appdynamics.dbmon.api.dtos;

import com.google.common.base.MoreObjects;

public class WaitTimeMeasurement {
    /**
     * Every long field defaults to 0 until its setter runs, so an id of 0 cannot be told apart
     * from one never set. The String fields default to null.
     */
    private long timestamp;
    private long queryId;
    private String groupId;
    private long serverId;
	private long schemaId;
    private long namespaceId;
    private long clientId;
    private long sessionId;
    private long dbUserId;
    private long waitStateId;
    /**
     * The start and end offsets are independent fields, and nothing here requires start to be no
     * greater than end.
     */
    private long statementStartOffset;
    private long statementEndOffset;
    /**
     * Kept exactly as passed to its setter; no unit conversion happens in this class.
     */
    private long waitDurationMillis;
    private String snapshotGuid;
    private long programId;
    private long appNameId;
    private long moduleId;
    private long configId;
    private String commandType;

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The parameter is spelled timeStamp, but it lands in the timestamp field that getTimestamp
     * returns.
     */
    public void setTimestamp(long timeStamp) {
        this.timestamp = timeStamp;
    }

    public long getQueryId() {
        return queryId;
    }

    public void setQueryId(long queryId) {
        this.queryId = queryId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(long schemaId) {
        this.schemaId = schemaId;
    }

    public long getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(long namespaceId) {
        this.namespaceId = namespaceId;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getDbUserId() {
        return dbUserId;
    }

    public void setDbUserId(long dbUserId) {
        this.dbUserId = dbUserId;
    }

    public long getWaitStateId() {
        return waitStateId;
    }

    public void setWaitStateId(long waitStateId) {
        this.waitStateId = waitStateId;
    }

    public long getStatementStartOffset() {
        return statementStartOffset;
    }

    public void setStatementStartOffset(long statementStartOffset) {
        this.statementStartOffset = statementStartOffset;
    }

    public long getStatementEndOffset() {
        return statementEndOffset;
    }

    public void setStatementEndOffset(long statementEndOffset) {
        this.statementEndOffset = statementEndOffset;
    }

    public long getWaitDurationMillis() {
        return waitDurationMillis;
    }

    public void setWaitDurationMillis(long waitDurationMillis) {
        this.waitDurationMillis = waitDurationMillis;
    }

    public String getSnapshotGuid() {
        return snapshotGuid;
    }

    public void setSnapshotGuid(String snapshotGuid) {
        this.snapshotGuid = snapshotGuid;
    }

	public long getProgramId() {
		return programId;
	}

	public void setProgramId(long programId) {
		this.programId = programId;
	}
	
	public long getAppNameId() {
        return appNameId;
    }

    public void setAppNameId(long appNameId) {
        this.appNameId = appNameId;
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public long getConfigId() {
        return configId;
    }

    /**
     * The parameter name differs from the field, but the value lands in configId, which
     * getConfigId returns and toString prints under that key.
     */
    public void setConfigId(long dbmonConfigId) {
        this.configId = dbmonConfigId;
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }


    /**
     * Output order differs from declaration order: dbUserId prints after appNameId rather than
     * next to sessionId. Anything parsing this string should go by key, not position.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timestamp", timestamp)
                .add("queryId", queryId)
                .add("groupId", groupId)
                .add("serverId", serverId)
                .add("schemaId", schemaId)
                .add("namespaceId", namespaceId)
                .add("clientId", clientId)
                .add("sessionId", sessionId)
                .add("waitStateId", waitStateId)
                .add("statementStartOffset", statementStartOffset)
                .add("statementEndOffset", statementEndOffset)
                .add("waitDurationMillis", waitDurationMillis)
                .add("snapshotGuid", snapshotGuid)
                .add("programId", programId)
                .add("appNameId", appNameId)
                .add("dbUserId", dbUserId)
                .add("moduleId", moduleId)
                .add("configId", configId)
                .add("commandType", commandType)
                .toString();
    }
}
