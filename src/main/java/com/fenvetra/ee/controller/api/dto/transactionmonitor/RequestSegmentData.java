/*
 * Represents one request segment as a bean with many scalar fields and many arrays of name value
 * pairs, and converts between that form and flat property rows. countProps tells how many rows a
 * segment yields: one per element of fourteen arrays plus up to four rows for end to end latency,
 * thread pool name, thread pool wait time and end segment. setProperty goes the other way, taking
 * one row at a time and growing the matching array by one or setting a scalar field, so a caller
 * rebuilds a segment by creating it empty and feeding it every row. validate checks the identity
 * fields, and the constructor taking a TransactionSnapshot copies seven of them from an uploaded
 * snapshot.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.UserComment;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One segment of a request as recorded on one node, with its snapshot data when captured.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class RequestSegmentData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 and is not set by the TransactionSnapshot constructor; toString prints it.
     */
    private long id;
    private String requestGUID;
    private long applicationId;
    private long applicationComponentId;
    private long applicationComponentNodeId;
    private long businessTransactionId;
    private long serverStartTime;
    private long localStartTime;
    private int localID;
    private int timeTakenInMilliSecs;
    private long cpuTimeTakenInMilliSecs;
    private long totalBlockTime;
    private long totalWaitTime;
    private String userExperience;
    private String summary;
    private String uRL;
    private String callChain;
    private boolean firstInChain;
    /**
     * countProps adds one row only when this is true, and setProperty sets it from an "End
     * Segment" transaction property, so a false value produces no row.
     */
    private boolean endSegment;
    private boolean async;
    private String asyncActivity;
    private boolean archived;
    private boolean errorOccured;
    private String errorSummary;
    /**
     * Filled one id at a time by "Error IDs" rows, each adding numberProperty; countProps counts
     * one row per element.
     */
    private long[] errorIDs;
    private boolean hasDeepDiveData;
    private boolean delayedDeepDive;
    private int delayedDeepDiveOffSet;
    private String deepDivePolicy;
    private String diagnosticSessionGUID;
    private String httpSessionID;
    private String securityID;
    private String threadID;
    private String threadName;
    /**
     * Stored as its own row, not inside transactionProperties: countProps adds one when it is
     * non-null, and a "Thread Pool Name" transaction property row sets it back.
     */
    private String threadPoolName;
    /**
     * Counted as a row only when above zero, so a stored wait time of 0 produces no row and stays
     * at its default of 0 after rebuilding.
     */
    private long threadPoolWaitTime;
    private String warningThreshold;
    private String criticalThreshold;
    private String stallDump;
    private boolean unresolvedCallInCallChain;
    private boolean exitCallsDataTruncated;
    private String exitCallsDataTruncationMessage;
    private String snapshotExitSequence;
    /**
     * -1 marks an unset latency: countProps counts an end to end row only when this differs from
     * -1 and the user experience is non-null, and an "End To End Latency" row sets both fields at
     * once.
     */
    private long endToEndLatency = -1;
    private String endToEndUserExperience;
    /**
     * Rebuilt from "SEP Ids" rows, each appending numberProperty.
     */
    private long[] serviceEndPointIds;
    /**
     * Neither counted by countProps nor restored by setProperty; only the TransactionSnapshot
     * constructor and the setter fill it here.
     */
    private TransactionSnapshotData snapshotData;
    private SnapshotExitCall[] snapshotExitCalls;
    private StackTrace[] stackTraces;
    /**
     * Also the catch-all: setProperty appends here any row whose type it does not recognize, and
     * any transaction property row whose name is not one of the three handled by scalar fields.
     */
    private NameValuePair[] transactionProperties;
    private NameValuePair[] errorDetails;
    private NameValuePair[] httpParameters;
    private NameValuePair[] businessData;
    private NameValuePair[] cookies;
    private NameValuePair[] httpHeaders;
    private NameValuePair[] sessionKeys;
    private NameValuePair[] responseHeaders;
    private NameValuePair[] logMessages;
    private NameValuePair[] transactionEvents;
    private NameValuePair[] dotnetProperty;
    private UserComment[] userComments;

    /**
     * Needed explicitly because the class declares another constructor, which would otherwise
     * remove the implicit no argument one used to create an empty segment before setProperty
     * calls.
     */
    public RequestSegmentData() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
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

    public long getTotalBlockTime() {
        return totalBlockTime;
    }

    public void setTotalBlockTime(long totalBlockTime) {
        this.totalBlockTime = totalBlockTime;
    }

    public long getTotalWaitTime() {
        return totalWaitTime;
    }

    public void setTotalWaitTime(long totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public String getUserExperience() {
        return userExperience;
    }

    public void setUserExperience(String userExperience) {
        this.userExperience = userExperience;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getURL() {
        return uRL;
    }

    public void setURL(String uRL) {
        this.uRL = uRL;
    }

    public String getCallChain() {
        return callChain;
    }

    public void setCallChain(String callChain) {
        this.callChain = callChain;
    }

    public boolean isFirstInChain() {
        return firstInChain;
    }

    public void setFirstInChain(boolean firstInChain) {
        this.firstInChain = firstInChain;
    }

    public boolean isEndSegment() {
        return endSegment;
    }

    public void setEndSegment(boolean endSegment) {
        this.endSegment = endSegment;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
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

    public boolean isErrorOccured() {
        return errorOccured;
    }

    public void setErrorOccured(boolean errorOccured) {
        this.errorOccured = errorOccured;
    }

    public String getErrorSummary() {
        return errorSummary;
    }

    public void setErrorSummary(String errorSummary) {
        this.errorSummary = errorSummary;
    }

    public long[] getErrorIDs() {
        return errorIDs;
    }

    public void setErrorIDs(long[] errorIDs) {
        this.errorIDs = errorIDs;
    }

    public boolean isHasDeepDiveData() {
        return hasDeepDiveData;
    }

    public void setHasDeepDiveData(boolean hasDeepDiveData) {
        this.hasDeepDiveData = hasDeepDiveData;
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

    public String getDeepDivePolicy() {
        return deepDivePolicy;
    }

    public void setDeepDivePolicy(String deepDivePolicy) {
        this.deepDivePolicy = deepDivePolicy;
    }

    public String getDiagnosticSessionGUID() {
        return diagnosticSessionGUID;
    }

    public void setDiagnosticSessionGUID(String diagnosticSessionGUID) {
        this.diagnosticSessionGUID = diagnosticSessionGUID;
    }

    public String getHttpSessionID() {
        return httpSessionID;
    }

    public void setHttpSessionID(String httpSessionID) {
        this.httpSessionID = httpSessionID;
    }

    public String getSecurityID() {
        return securityID;
    }

    public void setSecurityID(String securityID) {
        this.securityID = securityID;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getThreadPoolName() {
        return threadPoolName;
    }

    public void setThreadPoolName(String threadPoolName) {
        this.threadPoolName = threadPoolName;
    }

    public long getThreadPoolWaitTime() {
        return threadPoolWaitTime;
    }

    public void setThreadPoolWaitTime(long threadPoolWaitTime) {
        this.threadPoolWaitTime = threadPoolWaitTime;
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

    public String getStallDump() {
        return stallDump;
    }

    public void setStallDump(String stallDump) {
        this.stallDump = stallDump;
    }

    public boolean isUnresolvedCallInCallChain() {
        return unresolvedCallInCallChain;
    }

    public void setUnresolvedCallInCallChain(boolean unresolvedCallInCallChain) {
        this.unresolvedCallInCallChain = unresolvedCallInCallChain;
    }

    public boolean isExitCallsDataTruncated() {
        return exitCallsDataTruncated;
    }

    public void setExitCallsDataTruncated(boolean exitCallsDataTruncated) {
        this.exitCallsDataTruncated = exitCallsDataTruncated;
    }

    public String getExitCallsDataTruncationMessage() {
        return exitCallsDataTruncationMessage;
    }

    public void setExitCallsDataTruncationMessage(String exitCallsDataTruncationMessage) {
        this.exitCallsDataTruncationMessage = exitCallsDataTruncationMessage;
    }

    public String getSnapshotExitSequence() {
        return snapshotExitSequence;
    }

    public void setSnapshotExitSequence(String snapshotExitSequence) {
        this.snapshotExitSequence = snapshotExitSequence;
    }

    public long getEndToEndLatency() {
        return endToEndLatency;
    }

    public void setEndToEndLatency(long endToEndLatency) {
        this.endToEndLatency = endToEndLatency;
    }

    public String getEndToEndUserExperience() {
        return endToEndUserExperience;
    }

    public void setEndToEndUserExperience(String endToEndUserExperience) {
        this.endToEndUserExperience = endToEndUserExperience;
    }

    public long[] getServiceEndPointIds() {
        return serviceEndPointIds;
    }

    public void setServiceEndPointIds(long[] serviceEndPointIds) {
        this.serviceEndPointIds = serviceEndPointIds;
    }

    public TransactionSnapshotData getSnapshotData() {
        return snapshotData;
    }

    public void setSnapshotData(TransactionSnapshotData snapshotData) {
        this.snapshotData = snapshotData;
    }

    public SnapshotExitCall[] getSnapshotExitCalls() {
        return snapshotExitCalls;
    }

    public void setSnapshotExitCalls(SnapshotExitCall[] snapshotExitCalls) {
        this.snapshotExitCalls = snapshotExitCalls;
    }

    public StackTrace[] getStackTraces() {
        return stackTraces;
    }

    public void setStackTraces(StackTrace[] stackTraces) {
        this.stackTraces = stackTraces;
    }

    public NameValuePair[] getTransactionProperties() {
        return transactionProperties;
    }

    public void setTransactionProperties(NameValuePair[] transactionProperties) {
        this.transactionProperties = transactionProperties;
    }

    public NameValuePair[] getErrorDetails() {
        return errorDetails;
    }

    public void setErrorDetails(NameValuePair[] errorDetails) {
        this.errorDetails = errorDetails;
    }

    public NameValuePair[] getHttpParameters() {
        return httpParameters;
    }

    public void setHttpParameters(NameValuePair[] httpParameters) {
        this.httpParameters = httpParameters;
    }

    public NameValuePair[] getBusinessData() {
        return businessData;
    }

    public void setBusinessData(NameValuePair[] businessData) {
        this.businessData = businessData;
    }

    public NameValuePair[] getCookies() {
        return cookies;
    }

    public void setCookies(NameValuePair[] cookies) {
        this.cookies = cookies;
    }

    public NameValuePair[] getHttpHeaders() {
        return httpHeaders;
    }

    public void setHttpHeaders(NameValuePair[] httpHeaders) {
        this.httpHeaders = httpHeaders;
    }

    public NameValuePair[] getSessionKeys() {
        return sessionKeys;
    }

    public void setSessionKeys(NameValuePair[] sessionKeys) {
        this.sessionKeys = sessionKeys;
    }

    public NameValuePair[] getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(NameValuePair[] responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public NameValuePair[] getLogMessages() {
        return logMessages;
    }

    public void setLogMessages(NameValuePair[] logMessages) {
        this.logMessages = logMessages;
    }

    public NameValuePair[] getTransactionEvents() {
        return transactionEvents;
    }

    public void setTransactionEvents(NameValuePair[] transactionEvents) {
        this.transactionEvents = transactionEvents;
    }

    public NameValuePair[] getDotnetProperty() {
        return dotnetProperty;
    }

    public void setDotnetProperty(NameValuePair[] dotnetProperty) {
        this.dotnetProperty = dotnetProperty;
    }

    public UserComment[] getUserComments() {
        return userComments;
    }

    public void setUserComments(UserComment[] userComments) {
        this.userComments = userComments;
    }

    /**
     * Takes the identity of a snapshot uploaded by an agent.
     */
    public RequestSegmentData(TransactionSnapshot snapshot) {
        // Copies seven values from the snapshot and leaves every other field at its default, such
        // as id 0, serverStartTime 0 and end to end latency -1. The snapshot's start time goes
        // into localStartTime. A null snapshot throws NullPointerException at the first getter
        // call.
        this.requestGUID = snapshot.getRequestGUID();
        this.applicationComponentNodeId = snapshot.getApplicationNodeId();
        this.businessTransactionId = snapshot.getBusinessTransactionId();
        this.localStartTime = snapshot.getStartTime();
        this.timeTakenInMilliSecs = snapshot.getTimeTakenInMilliSecs();
        this.snapshotData = snapshot.getSnapshotData();
        this.snapshotExitCalls = snapshot.getSnapshotExitCalls();
    }

    /**
     * Throws IllegalStateException when the segment lacks what is needed to store it.
     */
    public void validate() {
        // Checks run in this order, so the first missing value is the one reported; the GUID is
        // checked first because the later messages include it. An empty GUID fails as well as
        // null.
        if (requestGUID == null || requestGUID.isEmpty()) {
            throw new IllegalStateException("Request GUID is missing");
        }
        // Zero, the default of an unset long, fails, so a segment built without a business
        // transaction id is rejected.
        if (businessTransactionId <= 0) {
            throw new IllegalStateException("Business transaction id is missing for request " + requestGUID);
        }
        if (applicationComponentNodeId <= 0) {
            throw new IllegalStateException("Node id is missing for request " + requestGUID);
        }
        // Zero passes; only a negative duration is rejected.
        if (timeTakenInMilliSecs < 0) {
            throw new IllegalStateException("Negative time taken for request " + requestGUID);
        }
    }

    /**
     * Number of property rows this segment is stored with.
     */
    public int countProps() {
        // Each array adds one row per element and nothing when null. For example two error ids,
        // three HTTP headers and no other arrays give 5 before the extra rows below.
        int count = length(errorIDs) + length(errorDetails) + length(httpParameters) + length(businessData)
                + length(cookies) + length(httpHeaders) + length(sessionKeys) + length(responseHeaders)
                + length(logMessages) + length(transactionProperties) + length(transactionEvents)
                + length(dotnetProperty) + length(stackTraces) + length(serviceEndPointIds);
        // The end to end latency and user experience are stored as one row together, matching
        // setProperty, which sets both from a single row. A latency of 0 with a user experience
        // counts; a latency of -1 never does.
        if (endToEndLatency != -1 && endToEndUserExperience != null) {
            count++;
        }
        // A thread pool name is one row whatever its content; an empty name still counts because
        // only null is skipped.
        if (threadPoolName != null) {
            count++;
        }
        if (threadPoolWaitTime > 0) {
            count++;
        }
        // Continuing the example with a thread pool name set and endSegment true: 5 + 1 + 1 = 7,
        // while a wait time of 0 adds nothing.
        if (endSegment) {
            count++;
        }
        return count;
    }

    /**
     * Adds one stored property row back to this segment. The type names the group the row belongs
     * to; numberProperty and stringProperty carry the extra columns of the row.
     */
    public void setProperty(String type, String name, String value, long numberProperty, String stringProperty) {
        // Dispatches on the row's type string with exact, case sensitive matches; a null type
        // throws NullPointerException, as switching on a null String does. Each array case grows
        // the array by one, so feeding rows in stored order rebuilds arrays in that order.
        switch (type) {
            case "Error IDs":
                // Only numberProperty is used; name, value and stringProperty are ignored for
                // these rows.
                errorIDs = append(errorIDs, numberProperty);
                break;
            case "SEP Ids":
                serviceEndPointIds = append(serviceEndPointIds, numberProperty);
                break;
            case "Stack Traces":
                // A stack trace is rebuilt from numberProperty and value; name is not used.
                stackTraces = append(stackTraces, new StackTrace(numberProperty, value));
                break;
            // Overwrites rather than appends, so if several such rows arrive the last one wins;
            // this is the only case that reads stringProperty.
            case "End To End Latency":
                endToEndLatency = numberProperty;
                endToEndUserExperience = stringProperty;
                break;
            case "Error Detail":
                // These ten cases all store name and value as a new pair at the end of their
                // array; numberProperty and stringProperty are ignored.
                errorDetails = append(errorDetails, name, value);
                break;
            case "Http Parameter":
                httpParameters = append(httpParameters, name, value);
                break;
            case "Business Data":
                businessData = append(businessData, name, value);
                break;
            case "Cookie":
                cookies = append(cookies, name, value);
                break;
            case "Http Header":
                httpHeaders = append(httpHeaders, name, value);
                break;
            case "Session Key":
                sessionKeys = append(sessionKeys, name, value);
                break;
            case "Response Header":
                responseHeaders = append(responseHeaders, name, value);
                break;
            case "Log Message":
                logMessages = append(logMessages, name, value);
                break;
            case "Transaction Event":
                transactionEvents = append(transactionEvents, name, value);
                break;
            case "Dotnet Property":
                dotnetProperty = append(dotnetProperty, name, value);
                break;
            case "Transaction Property":
                // Three names are routed to the scalar fields that countProps counts as single
                // rows, so a stored segment comes back with them in place rather than inside
                // transactionProperties.
                if ("Thread Pool Name".equals(name)) {
                    threadPoolName = value;
                } else if ("Thread Pool Wait Time".equals(name)) {
                    // Long.parseLong throws NumberFormatException for a null or non-numeric value,
                    // which leaves the segment partly rebuilt with the rows already applied.
                    threadPoolWaitTime = Long.parseLong(value);
                } else if ("End Segment".equals(name)) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other value, null included, sets false.
                    endSegment = Boolean.parseBoolean(value);
                } else {
                    transactionProperties = append(transactionProperties, name, value);
                }
                break;
            default:
                // Unknown types are kept as transaction properties instead of being dropped; for
                // example a row with type "Custom", name "a" and value "b" becomes the pair a=b
                // here.
                transactionProperties = append(transactionProperties, name, value);
        }
    }

    /**
     * Takes Object so one helper serves both long[] and object arrays; reflection reads the
     * length, and null counts as 0.
     */
    private static int length(Object array) {
        return array == null ? 0 : java.lang.reflect.Array.getLength(array);
    }

    private static long[] append(long[] array, long value) {
        // Each call allocates a new array one longer and copies the old one, so rebuilding n rows
        // into one array copies on the order of n squared elements; a null array starts as length
        // 1. For example [4, 7] with 9 gives [4, 7, 9].
        long[] result = array == null ? new long[1] : Arrays.copyOf(array, array.length + 1);
        result[result.length - 1] = value;
        return result;
    }

    private static StackTrace[] append(StackTrace[] array, StackTrace value) {
        // Same growth rule as the long version, for stack traces.
        StackTrace[] result = array == null ? new StackTrace[1] : Arrays.copyOf(array, array.length + 1);
        result[result.length - 1] = value;
        return result;
    }

    private static NameValuePair[] append(NameValuePair[] array, String name, String value) {
        // A new pair is created for every row, so pairs are never shared between arrays.
        NameValuePair pair = new NameValuePair();
        pair.setName(name);
        pair.setValue(value);
        NameValuePair[] result = array == null ? new NameValuePair[1] : Arrays.copyOf(array, array.length + 1);
        result[result.length - 1] = pair;
        return result;
    }

    @Override
    public String toString() {
        // Prints only identity and timing fields plus user experience; arrays, snapshot data and
        // exit calls are left out, so the output stays short however many rows a segment has.
        return "RequestSegmentData[id=" + id + ", guid=" + requestGUID + ", bt=" + businessTransactionId
                + ", node=" + applicationComponentNodeId + ", start=" + serverStartTime + ", time="
                + timeTakenInMilliSecs + ", userExperience=" + userExperience + "]";
    }
}
