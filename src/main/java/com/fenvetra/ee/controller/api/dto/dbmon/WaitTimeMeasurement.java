/*
 * Holds one wait-time sample for a query. It carries a timestamp, the query and group it belongs
 * to, long ids for server, schema, namespace, client, session, user, program, app name, module and
 * config, the statement start and end offsets, the wait duration and a command type. Every field
 * is read and written through a plain getter and setter with no checks. toString prints all fields
 * on one line.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class WaitTimeMeasurement implements Serializable {

    /**
     * Fixed at 1, so serialized instances stay readable as long as this value is unchanged, even
     * after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Primitive long fields start at 0, so an id that was never set reads as 0 and cannot be told
     * apart from a real 0.
     */
    private long timestamp;
    private long queryId;
    /**
     * Unlike the ids, groupId, snapshotGuid and commandType are Strings and start as null.
     */
    private String groupId;
    private long serverId;
    private long schemaId;
    private long namespaceId;
    private long clientId;
    private long sessionId;
    private long dbUserId;
    private long waitStateId;
    /**
     * Both offsets are stored as given; nothing here checks that the start is not after the end.
     */
    private long statementStartOffset;
    private long statementEndOffset;
    /**
     * Stored as given, in milliseconds as the name states, with no range check.
     */
    private long waitDurationMillis;
    private String snapshotGuid;
    private long programId;
    private long appNameId;
    private long moduleId;
    private long configId;
    /**
     * Free text; this class enforces no fixed set of values.
     */
    private String commandType;

    public long getTimestamp() {
        return timestamp;
    }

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
     * The parameter name differs from the field, but the value lands in configId and comes back
     * from getConfigId.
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

    @Override
    public String toString() {
        // Only snapshotGuid is wrapped in quotes; groupId and commandType print bare, so a null
        // String in either shows as null.
        final StringBuilder sb = new StringBuilder("WaitTimeMeasurement{");
        sb.append("timestamp=").append(timestamp);
        sb.append(", queryId=").append(queryId);
        sb.append(", groupId=").append(groupId);
        sb.append(", serverId=").append(serverId);
        sb.append(", schemaId=").append(schemaId);
        sb.append(", namespaceId=").append(namespaceId);
        sb.append(", clientId=").append(clientId);
        sb.append(", sessionId=").append(sessionId);
        sb.append(", dbUserId=").append(dbUserId);
        sb.append(", waitStateId=").append(waitStateId);
        sb.append(", statementStartOffset=").append(statementStartOffset);
        sb.append(", statementEndOffset=").append(statementEndOffset);
        sb.append(", waitDurationMillis=").append(waitDurationMillis);
        sb.append(", snapshotGuid='").append(snapshotGuid).append('\'');
        sb.append(", programId=").append(programId);
        sb.append(", appNameId=").append(appNameId);
        sb.append(", moduleId=").append(moduleId);
        sb.append(", configId=").append(configId);
        sb.append(", commandType=").append(commandType);
        sb.append('}');
        return sb.toString();
    }
}
