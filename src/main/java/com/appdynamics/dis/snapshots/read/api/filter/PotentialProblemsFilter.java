/*
 * Input to the potential-problem analyzer, built once through the nested Builder. The analyzer
 * turns guid, appId, time range, archived flag and maxRSDs into a request segment search against
 * backendId, runs it with timeOut, and then uses the threshold and the maxErrors and maxExitCalls
 * caps to choose which segments to report. Every field except archived is final, so a built filter
 * can be shared.
 */
package com.appdynamics.dis.snapshots.read.api.filter;

/**
 * Selects the snapshot whose potential problems are analyzed, and how many of each kind of
 * problem to report.
 */
public class PotentialProblemsFilter {

    private final String backendId;
    private final String guid;
    private final long appId;
    private final long btId;
    /**
     * In milliseconds; a segment counts as slow when its time is at least this value, so zero
     * makes every segment slow.
     */
    private final int executionTimeThreshold;
    private final long startTime;
    private final long endTime;
    /**
     * Caps the rows the search returns, and only when positive; zero or less leaves the query's
     * own limit in place.
     */
    private final int maxRSDs;
    /**
     * The analyzer caps SLOW_SEGMENT entries with this value; zero means no slow entries are
     * reported.
     */
    private final int maxExitCalls;
    /**
     * Caps ERROR entries; zero means no error entries are reported.
     */
    private final int maxErrors;
    private final int maxMethods;
    private final int maxThreadContentions;
    /**
     * Passed on as the query timeout in seconds; zero or less sets no timeout.
     */
    private final int timeOut;
    /**
     * The builder does not carry this flag, so it starts false and can only be changed after build
     * through setArchived, which makes it the filter's one mutable field.
     */
    private boolean archived;

    /**
     * Copies the builder's values, so later builder calls do not change a filter that has already
     * been built.
     */
    private PotentialProblemsFilter(Builder builder) {
        this.backendId = builder.backendId;
        this.guid = builder.guid;
        this.appId = builder.appId;
        this.btId = builder.btId;
        this.executionTimeThreshold = builder.executionTimeThreshold;
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.maxRSDs = builder.maxRSDs;
        this.maxExitCalls = builder.maxExitCalls;
        this.maxErrors = builder.maxErrors;
        this.maxMethods = builder.maxMethods;
        this.maxThreadContentions = builder.maxThreadContentions;
        this.timeOut = builder.timeOut;
    }

    public String getBackendId() {
        return backendId;
    }

    public String getGuid() {
        return guid;
    }

    public long getAppId() {
        return appId;
    }

    public long getBtId() {
        return btId;
    }

    /** Execution time in milliseconds from which a call counts as slow. */
    public int getExecutionTimeThreshold() {
        return executionTimeThreshold;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getMaxRSDs() {
        return maxRSDs;
    }

    public int getMaxExitCalls() {
        return maxExitCalls;
    }

    public int getMaxErrors() {
        return maxErrors;
    }

    public int getMaxMethods() {
        return maxMethods;
    }

    public int getMaxThreadContentions() {
        return maxThreadContentions;
    }

    /** Query timeout in seconds. */
    public int getTimeOut() {
        return timeOut;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    /**
     * Setters return the builder for chaining; any value not set stays null or zero in the built
     * filter.
     */
    public static class Builder {
        private String backendId;
        private String guid;
        private long appId;
        private long btId;
        private int executionTimeThreshold;
        private long startTime;
        private long endTime;
        private int maxRSDs;
        private int maxExitCalls;
        private int maxErrors;
        private int maxMethods;
        private int maxThreadContentions;
        private int timeOut;

        public Builder setBackendId(String backendId) {
            this.backendId = backendId;
            return this;
        }

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setAppId(long appId) {
            this.appId = appId;
            return this;
        }

        public Builder setBtId(long btId) {
            this.btId = btId;
            return this;
        }

        public Builder setExecutionTimeThreshold(int executionTimeThreshold) {
            this.executionTimeThreshold = executionTimeThreshold;
            return this;
        }

        public Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder setMaxRSDs(int maxRSDs) {
            this.maxRSDs = maxRSDs;
            return this;
        }

        public Builder setMaxExitCalls(int maxExitCalls) {
            this.maxExitCalls = maxExitCalls;
            return this;
        }

        public Builder setMaxErrors(int maxErrors) {
            this.maxErrors = maxErrors;
            return this;
        }

        public Builder setMaxMethods(int maxMethods) {
            this.maxMethods = maxMethods;
            return this;
        }

        public Builder setMaxThreadContentions(int maxThreadContentions) {
            this.maxThreadContentions = maxThreadContentions;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        /**
         * Can be called more than once; each call returns an independent filter holding the
         * builder's current values.
         */
        public PotentialProblemsFilter build() {
            return new PotentialProblemsFilter(this);
        }
    }
}
