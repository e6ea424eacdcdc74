/*
 * Mutable bean for one list row, copied field by field from a request segment summary by
 * SnapshotListDao.toItem. Fields stay null, zero or false until they are set. Callers that page
 * through results send the rsdId values they already hold back as dedup ids, so those rows are
 * dropped from the next page.
 */
package com.appdynamics.dis.snapshots.read.api.dto;

/**
 * One row of a snapshot list.
 */
public class SnapshotListItem {
    /**
     * Id of the request segment row; SnapshotListDao matches it against the filter's dedup ids.
     */
    private long rsdId;
    /**
     * Guid of the request; several segment rows can carry the same guid.
     */
    private String requestGuid;
    private long serverStartTime;
    private long applicationId;
    private long applicationComponentId;
    private long applicationComponentNodeId;
    private long businessTransactionId;
    private String userExperience;
    /**
     * Kept as an int, the same type the request segment data returns, so no narrowing takes place
     * on copy.
     */
    private int timeTakenInMilliSecs;
    /**
     * Taken from the segment's isErrorOccured flag.
     */
    private boolean errorOccurred;
    private String url;
    private String summary;
    /**
     * Whether the row came from archived snapshots; the list query selects archived or live rows
     * from the filter's archived flag.
     */
    private boolean archived;

    public long getRsdId() {
        return rsdId;
    }

    public void setRsdId(long rsdId) {
        this.rsdId = rsdId;
    }

    public String getRequestGuid() {
        return requestGuid;
    }

    public void setRequestGuid(String requestGuid) {
        this.requestGuid = requestGuid;
    }

    public long getServerStartTime() {
        return serverStartTime;
    }

    public void setServerStartTime(long serverStartTime) {
        this.serverStartTime = serverStartTime;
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

    public long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
    }

    public String getUserExperience() {
        return userExperience;
    }

    public void setUserExperience(String userExperience) {
        this.userExperience = userExperience;
    }

    public int getTimeTakenInMilliSecs() {
        return timeTakenInMilliSecs;
    }

    public void setTimeTakenInMilliSecs(int timeTakenInMilliSecs) {
        this.timeTakenInMilliSecs = timeTakenInMilliSecs;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    public void setErrorOccurred(boolean errorOccurred) {
        this.errorOccurred = errorOccurred;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }
}
