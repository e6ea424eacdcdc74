/*
 * Bundles the parameters for filtering query data: a server or cluster, a field and result size, a
 * time window, optional term, wait-state, command-type and snapshot filters, and a set of query or
 * group ids. Objects are built through one of two constructors, with the shorter delegating to the
 * longer, and are then adjusted through setters. No method validates or combines the values.
 */
package com.appdynamics.ui.api.dbmon.dto.query;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Base filter object used by all service methods
 * related to query details calculations
 *
 *
 */
@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class QueryFilterDTO {

    /**
     * Accessed through isCluster() and setCluster(), so the bean property name is cluster rather
     * than isCluster.
     */
    private boolean isCluster;

    private long serverId;

    private String field;

    private int size;

    private String filterBy;

    private long startTime;

    private long endTime;

    private String termKey;

    private String termValue;

    /**
     * Array fields store the caller's references without copying, so later changes to the caller's
     * array show through this object and through its getters.
     */
    private long[] waitStateIds;

    private String[] commandTypes;

    private String snapshotGuid;

    private String queryOrGroupIdField;

    private String[] queryOrGroupIds;

    private boolean includeOther;

    public QueryFilterDTO(final boolean isCluster, final long serverId, final String field, final int size, final String filterBy,
                          final long startTime, final long endTime, final String[] queryOrGroupIds,
                          final boolean includeOther) {

        // Passes null for termKey, termValue, waitStateIds, commandTypes and snapshotGuid, so
        // objects built this way have those optional filters unset.
        this(isCluster, serverId, field, size, filterBy, startTime, endTime, queryOrGroupIds, includeOther, null, null, null, null, null);

    }

    public QueryFilterDTO(final boolean isCluster, final long serverId, final String field, final int size, final String filterBy,
                          final long startTime, final long endTime, final String[] queryOrGroupIds,
                          final boolean includeOther, final String termKey, final String termValue,
                          final long[] waitStateIds, final String[] commandTypes, final String snapshotGuid) {
        this.isCluster = isCluster;
        this.serverId = serverId;
        this.field = field;
        // size is stored as given with no bounds check, so zero or negative values pass through
        // unchanged.
        this.size = size;
        this.filterBy = filterBy;
        // startTime and endTime are stored as given; neither the constructors nor the setters
        // check that startTime is not after endTime.
        this.startTime = startTime;
        this.endTime = endTime;
        // queryOrGroupIdField starts with the same value as field, but setField() and
        // setQueryOrGroupIdField() each change only their own field, so the two can differ after
        // construction. For example, building with field "queryId" and then calling
        // setField("groupId") leaves getQueryOrGroupIdField() returning "queryId".
        this.queryOrGroupIdField = field;
        this.queryOrGroupIds = queryOrGroupIds;
        this.includeOther = includeOther;
        this.termKey = termKey;
        this.termValue = termValue;
        this.waitStateIds = waitStateIds;
        this.commandTypes = commandTypes;
        this.snapshotGuid = snapshotGuid;
    }

    public boolean isCluster() {
        return isCluster;
    }

    public void setCluster(boolean isCluster) {
        this.isCluster = isCluster;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getFilterBy() {
        return filterBy;
    }

    public void setFilterBy(String filterBy) {
        this.filterBy = filterBy;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getTermKey() {
        return termKey;
    }

    public void setTermKey(String termKey) {
        this.termKey = termKey;
    }

    public String getTermValue() {
        return termValue;
    }

    public void setTermValue(String termValue) {
        this.termValue = termValue;
    }

    public long[] getWaitStateIds() {
        return waitStateIds;
    }

    public void setWaitStateIds(long[] waitStateIds) {
        this.waitStateIds = waitStateIds;
    }

    public String[] getCommandTypes() {
        return commandTypes;
    }

    public void setCommandTypes(String[] commandTypes) {
        this.commandTypes = commandTypes;
    }

    public String getSnapshotGuid() {
        return snapshotGuid;
    }

    public void setSnapshotGuid(String snapshotGuid) {
        this.snapshotGuid = snapshotGuid;
    }

    public String getQueryOrGroupIdField() {
        return queryOrGroupIdField;
    }

    public void setQueryOrGroupIdField(String queryOrGroupIdField) {
        this.queryOrGroupIdField = queryOrGroupIdField;
    }

    public String[] getQueryOrGroupIds() {
        return queryOrGroupIds;
    }

    public void setQueryOrGroupIds(String[] queryOrGroupIds) {
        this.queryOrGroupIds = queryOrGroupIds;
    }

    public boolean isIncludeOther() {
        return includeOther;
    }

    public void setIncludeOther(boolean includeOther) {
        this.includeOther = includeOther;
    }

}
