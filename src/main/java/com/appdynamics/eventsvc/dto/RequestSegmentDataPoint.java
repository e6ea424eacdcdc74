/*
 * Mutable bean for one request segment as held by the event service: top-level identity and
 * timing, a summary object, a list of exit calls and a list of property groups. RSDSummary gathers
 * the segment's ids, flags, timings, raw snapshot bytes and text details. ExitCall describes one
 * outgoing call with its counts and error text. RSDProperties groups property attributes under a
 * type and can flatten them to a long array through toPropNums. No class here checks values,
 * copies references or overrides equals and hashCode.
 */
package com.appdynamics.eventsvc.dto;

import com.appdynamics.eventsvc.shared.PropertyAttributes;

import java.util.List;

/**
 * A request segment (snapshot) as stored in the event service.
 */
public class RequestSegmentDataPoint {
    /**
     * requestId is primitive and reads 0 until set, while requestGuid stays null until set, so
     * only the guid shows whether identity was filled in.
     */
    private long requestId;
    private String requestGuid;
    private long serverStartTimeMsec;
    /**
     * pickupTimestamp has the same name as the field in EventDataPoint; both are plain longs, and
     * no unit is enforced here.
     */
    private long pickupTimestamp;
    /**
     * Defaults to false, so a point built without a call to setArchived reads as not archived.
     */
    private boolean archived;
    /**
     * The summary, the exit calls and the properties all start as null, so code that reads a
     * partly filled point must test each one.
     */
    private RSDSummary rsdSummary;
    private List<ExitCall> exitCalls;
    private List<RSDProperties> rsdProperties;

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public String getRequestGuid() {
        return requestGuid;
    }

    public void setRequestGuid(String requestGuid) {
        this.requestGuid = requestGuid;
    }

    public long getServerStartTimeMsec() {
        return serverStartTimeMsec;
    }

    public void setServerStartTimeMsec(long serverStartTimeMsec) {
        this.serverStartTimeMsec = serverStartTimeMsec;
    }

    public long getPickupTimestamp() {
        return pickupTimestamp;
    }

    public void setPickupTimestamp(long pickupTimestamp) {
        this.pickupTimestamp = pickupTimestamp;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public RSDSummary getRsdSummary() {
        return rsdSummary;
    }

    public void setRsdSummary(RSDSummary rsdSummary) {
        this.rsdSummary = rsdSummary;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ExitCall> getExitCalls() {
        return exitCalls;
    }

    public void setExitCalls(List<ExitCall> exitCalls) {
        this.exitCalls = exitCalls;
    }

    public List<RSDProperties> getRsdProperties() {
        return rsdProperties;
    }

    public void setRsdProperties(List<RSDProperties> rsdProperties) {
        this.rsdProperties = rsdProperties;
    }

    /**
     * Per-segment summary; its numeric ids are primitive longs that read 0 until set, so a zero id
     * and an unset id look the same.
     */
    public static class RSDSummary {
        private long btId;
        private long appId;
        private long tierId;
        private long nodeId;
        /**
         * All boolean flags in this summary default to false, so an unset flag cannot be told
         * apart from an explicit false.
         */
        private boolean firstInChain;
        private boolean errorOccurred;
        private String errorSummary;
        private String summary;
        /**
         * timeTakenInMilliSecs is an int while cpuTimeTakenInMilliSecs is a long; the int tops out
         * at 2147483647 ms, about 24.8 days, and a larger long narrowed into it would wrap to a
         * negative value.
         */
        private int timeTakenInMilliSecs;
        private long cpuTimeTakenInMilliSecs;
        private boolean hasDeepDiveData;
        /**
         * originalLength is stored apart from snapshotData, and nothing here keeps it equal to
         * that array's length.
         */
        private int originalLength;
        /**
         * The byte array is shared, not copied: getSnapshotData returns the stored array and
         * setSnapshotData keeps the caller's, so a write to it on either side changes this
         * summary.
         */
        private byte[] snapshotData;
        /**
         * callChain and unresolvedCallInChain are set independently, and nothing here derives one
         * from the other.
         */
        private String callChain;
        private boolean unresolvedCallInChain;
        private boolean async;
        private int localId;
        /**
         * userExperience is free text here, and no fixed set of allowed values is enforced.
         */
        private String userExperience;
        private String diagnosticSessionGuid;
        private String deepDivePolicy;
        private boolean delayedDeepDive;
        /**
         * Defaults to 0 and is stored alongside delayedDeepDive, but nothing here requires it to
         * be 0 when that flag is false.
         */
        private int delayedDeepDiveOffSet;
        /**
         * The truncation flag and its message are set separately, so a true flag can come with a
         * null message, and a message can come with a false flag.
         */
        private boolean exitCallsDataTruncated;
        private String exitCallsDataTruncatedMessage;
        private String snapshotExitSequence;
        /**
         * url, httpSessionId and securityId are plain Strings stored as given, with no trimming or
         * validation.
         */
        private String url;
        private String httpSessionId;
        private String securityId;
        /**
         * threadId is held as a String, not a number, so it is stored and compared as text.
         */
        private String threadId;
        private String threadName;
        /**
         * Both thresholds are Strings, so any numeric comparison requires the caller to parse them
         * first.
         */
        private String warningThreshold;
        private String criticalThreshold;
        /**
         * localStartTimeMsec is separate from the outer serverStartTimeMsec, and nothing here
         * relates the two.
         */
        private long localStartTimeMsec;
        /**
         * stallDump is an unbounded String whose size is limited only by what the caller stores in
         * it.
         */
        private String stallDump;

        public long getBtId() {
            return btId;
        }

        public void setBtId(long btId) {
            this.btId = btId;
        }

        public long getAppId() {
            return appId;
        }

        public void setAppId(long appId) {
            this.appId = appId;
        }

        public long getTierId() {
            return tierId;
        }

        public void setTierId(long tierId) {
            this.tierId = tierId;
        }

        public long getNodeId() {
            return nodeId;
        }

        public void setNodeId(long nodeId) {
            this.nodeId = nodeId;
        }

        public boolean isFirstInChain() {
            return firstInChain;
        }

        public void setFirstInChain(boolean firstInChain) {
            this.firstInChain = firstInChain;
        }

        public boolean isErrorOccurred() {
            return errorOccurred;
        }

        public void setErrorOccurred(boolean errorOccurred) {
            this.errorOccurred = errorOccurred;
        }

        public String getErrorSummary() {
            return errorSummary;
        }

        public void setErrorSummary(String errorSummary) {
            this.errorSummary = errorSummary;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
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

        public boolean isHasDeepDiveData() {
            return hasDeepDiveData;
        }

        public void setHasDeepDiveData(boolean hasDeepDiveData) {
            this.hasDeepDiveData = hasDeepDiveData;
        }

        public int getOriginalLength() {
            return originalLength;
        }

        public void setOriginalLength(int originalLength) {
            this.originalLength = originalLength;
        }

        public byte[] getSnapshotData() {
            return snapshotData;
        }

        public void setSnapshotData(byte[] snapshotData) {
            this.snapshotData = snapshotData;
        }

        public String getCallChain() {
            return callChain;
        }

        public void setCallChain(String callChain) {
            this.callChain = callChain;
        }

        public boolean isUnresolvedCallInChain() {
            return unresolvedCallInChain;
        }

        public void setUnresolvedCallInChain(boolean unresolvedCallInChain) {
            this.unresolvedCallInChain = unresolvedCallInChain;
        }

        public boolean isAsync() {
            return async;
        }

        public void setAsync(boolean async) {
            this.async = async;
        }

        public int getLocalId() {
            return localId;
        }

        public void setLocalId(int localId) {
            this.localId = localId;
        }

        public String getUserExperience() {
            return userExperience;
        }

        public void setUserExperience(String userExperience) {
            this.userExperience = userExperience;
        }

        public String getDiagnosticSessionGuid() {
            return diagnosticSessionGuid;
        }

        public void setDiagnosticSessionGuid(String diagnosticSessionGuid) {
            this.diagnosticSessionGuid = diagnosticSessionGuid;
        }

        public String getDeepDivePolicy() {
            return deepDivePolicy;
        }

        public void setDeepDivePolicy(String deepDivePolicy) {
            this.deepDivePolicy = deepDivePolicy;
        }

        public boolean isDelayedDeepDive() {
            return delayedDeepDive;
        }

        public void setDelayedDeepDive(boolean delayedDeepDive) {
            this.delayedDeepDive = delayedDeepDive;
        }

        public int getDelayedDeepDiveOffSet() {
            return delayedDeepDiveOffSet;
        }

        public void setDelayedDeepDiveOffSet(int delayedDeepDiveOffSet) {
            this.delayedDeepDiveOffSet = delayedDeepDiveOffSet;
        }

        public boolean isExitCallsDataTruncated() {
            return exitCallsDataTruncated;
        }

        public void setExitCallsDataTruncated(boolean exitCallsDataTruncated) {
            this.exitCallsDataTruncated = exitCallsDataTruncated;
        }

        public String getExitCallsDataTruncatedMessage() {
            return exitCallsDataTruncatedMessage;
        }

        public void setExitCallsDataTruncatedMessage(String exitCallsDataTruncatedMessage) {
            this.exitCallsDataTruncatedMessage = exitCallsDataTruncatedMessage;
        }

        public String getSnapshotExitSequence() {
            return snapshotExitSequence;
        }

        public void setSnapshotExitSequence(String snapshotExitSequence) {
            this.snapshotExitSequence = snapshotExitSequence;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getHttpSessionId() {
            return httpSessionId;
        }

        public void setHttpSessionId(String httpSessionId) {
            this.httpSessionId = httpSessionId;
        }

        public String getSecurityId() {
            return securityId;
        }

        public void setSecurityId(String securityId) {
            this.securityId = securityId;
        }

        public String getThreadId() {
            return threadId;
        }

        public void setThreadId(String threadId) {
            this.threadId = threadId;
        }

        public String getThreadName() {
            return threadName;
        }

        public void setThreadName(String threadName) {
            this.threadName = threadName;
        }

        public String getWarningThreshold() {
            return warningThreshold;
        }

        public void setWarningThreshold(String warningThreshold) {
            this.warningThreshold = warningThreshold;
        }

        public String getCriticalThreshold() {
            return criticalThreshold;
        }

        public void setCriticalThreshold(String criticalThreshold) {
            this.criticalThreshold = criticalThreshold;
        }

        public long getLocalStartTimeMsec() {
            return localStartTimeMsec;
        }

        public void setLocalStartTimeMsec(long localStartTimeMsec) {
            this.localStartTimeMsec = localStartTimeMsec;
        }

        public String getStallDump() {
            return stallDump;
        }

        public void setStallDump(String stallDump) {
            this.stallDump = stallDump;
        }
    }

    /**
     * Groups PropertyAttributes under one property type string; toPropNums is the only method in
     * this file that does more than get or set a field.
     */
    public static class RSDProperties {
        private String propertyType;
        /**
         * Null until set; toPropNums handles that case.
         */
        private List<PropertyAttributes> propertyAttributesList;

        public String getPropertyType() {
            return propertyType;
        }

        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }

        /**
         * Returns the stored list, so changes made through it show up in later toPropNums results.
         */
        public List<PropertyAttributes> getPropertyAttributesList() {
            return propertyAttributesList;
        }

        public void setPropertyAttributesList(List<PropertyAttributes> propertyAttributesList) {
            this.propertyAttributesList = propertyAttributesList;
        }

        /**
         * The numeric values of the properties, in list order; an empty list gives an empty array.
         */
        public long[] toPropNums() {
            // A null list is handled like an empty one and gives a zero-length array instead of a
            // NullPointerException.
            if (propertyAttributesList == null) {
                return new long[0];
            }
            // The array is sized once from the list and filled in list order, so attributes with
            // prop nums 7 then 3 give {7, 3}.
            long[] nums = new long[propertyAttributesList.size()];
            for (int i = 0; i < nums.length; i++) {
                // Uses indexed get, which is quick on an ArrayList but walks the list on a
                // LinkedList; a null element throws NullPointerException here.
                nums[i] = propertyAttributesList.get(i).getPropNum();
            }
            // Returns a new array on each call, so callers may change it without affecting the
            // list.
            return nums;
        }
    }

    /**
     * One outgoing call of the segment: its target, timing, call and error counts and text
     * details, all plain values with no link back to the summary.
     */
    public static class ExitCall {
        private int customExitPointId;
        private String detailString;
        /**
         * exitCallProperties is one String rather than a structured list.
         */
        private String exitCallProperties;
        /**
         * toComponentId is a String, even though other ids in this file are numeric.
         */
        private String toComponentId;
        /**
         * This int has the same limit as the summary's time field, about 24.8 days in
         * milliseconds.
         */
        private int timeTakenInMilliSecs;
        /**
         * count and errorCount are independent ints, and nothing here keeps errorCount at or below
         * count.
         */
        private int count;
        private int errorCount;
        private String errorDetails;
        /**
         * Held as text, like snapshotExitSequence in the summary, so sorting by it sorts strings
         * and "10" comes before "9".
         */
        private String snapshotSequenceCounter;
        private String callingMethod;
        /**
         * callingMethod and exitPointName are descriptive Strings stored as given.
         */
        private String exitPointName;

        /**
         * customExitPointId is an int that reads 0 until set.
         */
        public int getCustomExitPointId() {
            return customExitPointId;
        }

        public void setCustomExitPointId(int customExitPointId) {
            this.customExitPointId = customExitPointId;
        }

        public String getDetailString() {
            return detailString;
        }

        public void setDetailString(String detailString) {
            this.detailString = detailString;
        }

        public String getExitCallProperties() {
            return exitCallProperties;
        }

        public void setExitCallProperties(String exitCallProperties) {
            this.exitCallProperties = exitCallProperties;
        }

        public String getToComponentId() {
            return toComponentId;
        }

        public void setToComponentId(String toComponentId) {
            this.toComponentId = toComponentId;
        }

        public int getTimeTakenInMilliSecs() {
            return timeTakenInMilliSecs;
        }

        public void setTimeTakenInMilliSecs(int timeTakenInMilliSecs) {
            this.timeTakenInMilliSecs = timeTakenInMilliSecs;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getErrorCount() {
            return errorCount;
        }

        public void setErrorCount(int errorCount) {
            this.errorCount = errorCount;
        }

        public String getErrorDetails() {
            return errorDetails;
        }

        public void setErrorDetails(String errorDetails) {
            this.errorDetails = errorDetails;
        }

        public String getSnapshotSequenceCounter() {
            return snapshotSequenceCounter;
        }

        public void setSnapshotSequenceCounter(String snapshotSequenceCounter) {
            this.snapshotSequenceCounter = snapshotSequenceCounter;
        }

        public String getCallingMethod() {
            return callingMethod;
        }

        public void setCallingMethod(String callingMethod) {
            this.callingMethod = callingMethod;
        }

        public String getExitPointName() {
            return exitPointName;
        }

        public void setExitPointName(String exitPointName) {
            this.exitPointName = exitPointName;
        }
    }
}
