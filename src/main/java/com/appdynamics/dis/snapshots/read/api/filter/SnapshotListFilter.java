/*
 * Mutable list criteria that SnapshotListDao copies into a request segment search. Any criterion
 * left null is passed on as null, except guid, which is skipped entirely. Dedup ids are not part
 * of the query; they are removed from the results afterwards.
 */
package com.appdynamics.dis.snapshots.read.api.filter;

/**
 * Criteria of a snapshot list query; unset criteria do not restrict the list.
 */
public class SnapshotListFilter {
    /**
     * Always copied, so the default of false selects live rather than archived snapshots.
     */
    private boolean archived;
    private String guid;
    private String[] userExperiences;
    private long[] businessTransactions;
    /**
     * Copied as the search's execution time in milliseconds; it defaults to zero.
     */
    private long executionTime;
    /**
     * Error ids, passed unchanged to the search.
     */
    private long[] errors;
    private String url;
    private String sessionId;
    private String userPrincipal;
    private DataCollectorFilter dataCollector;
    /**
     * Ids of rows the caller already has. They are removed after the query's row limit is applied,
     * so with maxRows 4 and dedup ids {5, 7}, a query returning 5, 6, 7 and 8 yields a page of two
     * rows.
     */
    private long[] dedupIds;

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String[] getUserExperiences() {
        return userExperiences;
    }

    public void setUserExperiences(String[] userExperiences) {
        this.userExperiences = userExperiences;
    }

    public long[] getBusinessTransactions() {
        return businessTransactions;
    }

    public void setBusinessTransactions(long[] businessTransactions) {
        this.businessTransactions = businessTransactions;
    }

    public long getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(long executionTime) {
        this.executionTime = executionTime;
    }

    public long[] getErrors() {
        return errors;
    }

    public void setErrors(long[] errors) {
        this.errors = errors;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserPrincipal() {
        return userPrincipal;
    }

    public void setUserPrincipal(String userPrincipal) {
        this.userPrincipal = userPrincipal;
    }

    public DataCollectorFilter getDataCollector() {
        return dataCollector;
    }

    public void setDataCollector(DataCollectorFilter dataCollector) {
        this.dataCollector = dataCollector;
    }

    public long[] getDedupIds() {
        return dedupIds;
    }

    public void setDedupIds(long[] dedupIds) {
        this.dedupIds = dedupIds;
    }
}
