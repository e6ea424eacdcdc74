/*
 * Stores the identity and measurements of one process snapshot: ids, request GUID, application,
 * component and node ids, start times, time taken, CPU time, summary text, flags and user
 * comments. Every field has a plain getter and setter with no checks. ProcessSnapshotData.validate
 * reads two of these fields, the request GUID and the node id, so a summary meant for storage
 * needs both set, with a node id above zero.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.UserComment;

import java.io.Serializable;

/**
 * Summary of a process snapshot.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ProcessSnapshotDataSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Separate from snapshotRequestID and requestGUID; the class keeps all three ids with nothing
     * linking them.
     */
    private long id;
    private long snapshotRequestID;
    /**
     * Must not be null when the enclosing ProcessSnapshotData is validated; an empty string still
     * passes that check.
     */
    private String requestGUID;
    private long applicationId;
    private long applicationComponentId;
    /**
     * Must be above zero for ProcessSnapshotData.validate to pass; the default of 0 fails it.
     */
    private long applicationComponentNodeId;
    /**
     * Two start times kept side by side; nothing here converts one into the other.
     */
    private long serverStartTime;
    private long localStartTime;
    private int localID;
    /**
     * An int, while CPU time below is a long, so this field is limited to the int range of
     * milliseconds.
     */
    private int timeTakenInMilliSecs;
    private long cpuTimeTakenInMilliSecs;
    private String summary;
    private String asyncActivity;
    private boolean archived;
    /**
     * Two separate flags, one for call graph data and one for allocation data; setting one does
     * not set the other.
     */
    private boolean hasDeepDiveData;
    private boolean hasDeepDiveAllocationData;
    /**
     * Null until set; the array is stored and returned as given.
     */
    private UserComment[] userComments;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSnapshotRequestID() {
        return snapshotRequestID;
    }

    public void setSnapshotRequestID(long snapshotRequestID) {
        this.snapshotRequestID = snapshotRequestID;
    }

    public String getRequestGUID() {
        return requestGUID;
    }

    public void setRequestGUID(String requestGUID) {
        this.requestGUID = requestGUID;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId) {
        this.applicationComponentId = applicationComponentId;
    }

    public long getApplicationComponentNodeId() {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId) {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public long getServerStartTime() {
        return serverStartTime;
    }

    public void setServerStartTime(long serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    public long getLocalStartTime() {
        return localStartTime;
    }

    public void setLocalStartTime(long localStartTime) {
        this.localStartTime = localStartTime;
    }

    public int getLocalID() {
        return localID;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }

    public int getTimeTakenInMilliSecs() {
        return timeTakenInMilliSecs;
    }

    public void setTimeTakenInMilliSecs(int timeTakenInMilliSecs) {
        this.timeTakenInMilliSecs = timeTakenInMilliSecs;
    }

    public long getCpuTimeTakenInMilliSecs() {
        return cpuTimeTakenInMilliSecs;
    }

    public void setCpuTimeTakenInMilliSecs(long cpuTimeTakenInMilliSecs) {
        this.cpuTimeTakenInMilliSecs = cpuTimeTakenInMilliSecs;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAsyncActivity() {
        return asyncActivity;
    }

    public void setAsyncActivity(String asyncActivity) {
        this.asyncActivity = asyncActivity;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isHasDeepDiveData() {
        return hasDeepDiveData;
    }

    public void setHasDeepDiveData(boolean hasDeepDiveData) {
        this.hasDeepDiveData = hasDeepDiveData;
    }

    public boolean isHasDeepDiveAllocationData() {
        return hasDeepDiveAllocationData;
    }

    public void setHasDeepDiveAllocationData(boolean hasDeepDiveAllocationData) {
        this.hasDeepDiveAllocationData = hasDeepDiveAllocationData;
    }

    public UserComment[] getUserComments() {
        return userComments;
    }

    public void setUserComments(UserComment[] userComments) {
        this.userComments = userComments;
    }

}
