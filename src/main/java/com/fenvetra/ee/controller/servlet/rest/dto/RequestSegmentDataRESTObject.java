/*
 * Builds an XStream-serializable REST view of one request segment from a RequestSegmentData DTO
 * and lets callers adjust it afterwards. fromDTO copies the scalar fields across one by one,
 * converts each name/value collection through NameValuePairRESTObject.toRESTObjects, and hands the
 * exit calls to initializeExitCallRESTObjects, which wraps each non-null SnapshotExitCall in its
 * own SnapshotExitCallRESTObject. addStackTracesToErrorDetails then grows the errorDetails array
 * with extra pairs, so it has to run after errorDetails has been filled. Stack traces are kept in
 * a transient field and read through getStackTraces.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.StackTrace;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The alias names the XML element request-segment-data when XStream writes or reads this object,
 * so renaming it changes the element name that clients see.
 */
@XStreamAlias("request-segment-data")
public class RequestSegmentDataRESTObject extends ARESTObject<RequestSegmentData> {
	/**
	 * fromDTO does not fill this field; it keeps its default of 0 unless setId is called.
	 */
	private long id;
	private boolean archived;
	private String requestGUID;
	private long businessTransactionId;
	private long applicationId;
	private long applicationComponentId;
	private long applicationComponentNodeId;
	private boolean async;
	private String threadID;
	private String threadName;
	private long localStartTime;
	private long serverStartTime;
	private boolean firstInChain;
	private String callChain;
	private int localID;
	private boolean errorOccured;
	private boolean hasDeepDiveData;
	private String userExperience;
	private int timeTakenInMilliSecs;
	/**
	 * Holds milliseconds once fromDTO has run. toMillis truncates, so 2,999,999 ns from the DTO
	 * becomes 2 ms, and any value under 1,000,000 ns becomes 0.
	 */
	private long cpuTimeTakenInMilliSecs;
	private String warningThreshold;
	private String criticalThreshold;
	private String summary;
	private String errorSummary;
	private String diagnosticSessionGUID;
	private String deepDivePolicy;
	private boolean delayedDeepDive;
	private int delayedDeepDiveOffSet;
	private String stallDump;
	private String snapshotExitSequence;
	/**
	 * Filled by initializeExitCallRESTObjects and read through getSnapshotExitCalls. It stays null
	 * on a fresh object when the DTO has no exit calls.
	 */
	private SnapshotExitCallRESTObject[] snapshotExitCalls;
	private boolean exitCallsDataTruncated;
	private String exitCallsDataTruncationMessage;
	private String URL;
	private String httpSessionID;
	private long[] errorIDs;
	/**
	 * fromDTO fills this from the DTO's error details. addStackTracesToErrorDetails later replaces
	 * it with a longer copy that holds the extra pairs after the original ones.
	 */
	private NameValuePairRESTObject[] errorDetails;
	private NameValuePairRESTObject[] httpParameters;
	private NameValuePairRESTObject[] businessData;
	private NameValuePairRESTObject[] cookies;
	private NameValuePairRESTObject[] httpHeaders;
	private NameValuePairRESTObject[] sessionKeys;
	private NameValuePairRESTObject[] responseHeaders;
	private NameValuePairRESTObject[] logMessages;
	private NameValuePairRESTObject[] transactionProperties;
	private NameValuePairRESTObject[] transactionEvents;
	private boolean unresolvedCallInCallChain;
	private NameValuePairRESTObject[] dotnetProperty;
	/**
	 * Transient, so Java serialization skips it, and XStream by default also leaves transient
	 * fields out of its output; the StackTrace objects are reachable through getStackTraces.
	 */
	private transient StackTrace[] stackTraces;
	private long endToEndLatency;
	private String endToEndUserExperience;


	/**
	 * Copies the DTO into this object field by field, and a null DTO leaves every field untouched.
	 * id is not copied. Each name/value collection goes through
	 * NameValuePairRESTObject.toRESTObjects instead of being assigned directly.
	 */
	@Override
	public void fromDTO(RequestSegmentData obj) {
		if(obj != null)
		{
			requestGUID = obj.getRequestGUID();
			archived = obj.isArchived();
			businessTransactionId = obj.getBusinessTransactionId();
			applicationId = obj.getApplicationId();
			applicationComponentId = obj.getApplicationComponentId();
			applicationComponentNodeId = obj.getApplicationComponentNodeId();
			async = obj.isAsync();
			threadID = obj.getThreadID();
			threadName = obj.getThreadName();
			localStartTime = obj.getLocalStartTime();
			serverStartTime = obj.getServerStartTime();
			firstInChain = obj.isFirstInChain();
			callChain = obj.getCallChain();
			localID = obj.getLocalID();
			errorOccured = obj.isErrorOccured();
			hasDeepDiveData = obj.isHasDeepDiveData();
			userExperience = obj.getUserExperience();
			timeTakenInMilliSecs = obj.getTimeTakenInMilliSecs();
            // the DTO value is treated as nanoseconds despite its name
            cpuTimeTakenInMilliSecs = TimeUnit.NANOSECONDS.toMillis(obj.getCpuTimeTakenInMilliSecs());
			warningThreshold = obj.getWarningThreshold();
			criticalThreshold = obj.getCriticalThreshold();
			summary = obj.getSummary();
			errorSummary = obj.getErrorSummary();
			diagnosticSessionGUID = obj.getDiagnosticSessionGUID();
			deepDivePolicy = obj.getDeepDivePolicy();
			delayedDeepDive = obj.isDelayedDeepDive();
			delayedDeepDiveOffSet = obj.getDelayedDeepDiveOffSet();
			stallDump = obj.getStallDump();
			snapshotExitSequence = obj.getSnapshotExitSequence();
			exitCallsDataTruncated = obj.isExitCallsDataTruncated();
			exitCallsDataTruncationMessage = obj.getExitCallsDataTruncationMessage();
			URL = obj.getURL();
			httpSessionID = obj.getHttpSessionID();
			// The long array is assigned as the DTO getter returns it, not converted like the
			// name/value collections below.
			errorIDs = obj.getErrorIDs();
			errorDetails = NameValuePairRESTObject.toRESTObjects(obj.getErrorDetails());
			httpParameters = NameValuePairRESTObject.toRESTObjects(obj.getHttpParameters());
			businessData = NameValuePairRESTObject.toRESTObjects(obj.getBusinessData());
			cookies = NameValuePairRESTObject.toRESTObjects(obj.getCookies());
			httpHeaders = NameValuePairRESTObject.toRESTObjects(obj.getHttpHeaders());
			sessionKeys = NameValuePairRESTObject.toRESTObjects(obj.getSessionKeys());
			responseHeaders = NameValuePairRESTObject.toRESTObjects(obj.getResponseHeaders());
			logMessages = NameValuePairRESTObject.toRESTObjects(obj.getLogMessages());
			transactionProperties = NameValuePairRESTObject.toRESTObjects(obj.getTransactionProperties());
			transactionEvents = NameValuePairRESTObject.toRESTObjects(obj.getTransactionEvents());
			unresolvedCallInCallChain = obj.isUnresolvedCallInCallChain();
			dotnetProperty = NameValuePairRESTObject.toRESTObjects(obj.getDotnetProperty());
			// Kept as the DTO's own StackTrace array instead of being converted to a REST type,
			// which matches the transient field that holds it.
			stackTraces =obj.getStackTraces();
			endToEndLatency = obj.getEndToEndLatency();
			endToEndUserExperience = obj.getEndToEndUserExperience();
			// Runs last and fills snapshotExitCalls. When the DTO has no exit calls it returns
			// early, so an object reused for a second fromDTO keeps its earlier exit-call array.
			initializeExitCallRESTObjects(obj.getSnapshotExitCalls());
		}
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

	/**
	 * Wraps each non-null SnapshotExitCall in a SnapshotExitCallRESTObject through that object's
	 * fromDTO, and stores the results as an array in input order. Null elements are dropped, so
	 * three calls with one null give an array of two.
	 */
	private void initializeExitCallRESTObjects(SnapshotExitCall[] exitCalls) {
		// A null or zero-length input leaves snapshotExitCalls unchanged rather than setting it to
		// an empty array.
		if (exitCalls == null || exitCalls.length < 1) {
			return;
		}
		// The list collects the converted calls because the output count equals the number of
		// non-null inputs, which is known only after the loop.
		List<SnapshotExitCallRESTObject> exitCallRESTObjectList = new LinkedList<SnapshotExitCallRESTObject>();

		for (SnapshotExitCall exitCall : exitCalls) {
			if (exitCall != null) {
				SnapshotExitCallRESTObject restObject = new SnapshotExitCallRESTObject();
				restObject.fromDTO(exitCall);
				exitCallRESTObjectList.add(restObject);
			}
		}
		// toArray with an array of exactly the list's size fills and returns that array, so its
		// length matches the non-null count.
		snapshotExitCalls = exitCallRESTObjectList.toArray(new SnapshotExitCallRESTObject[exitCallRESTObjectList.size()]);
	}
	
	/**
	 * Appends the given pairs to the end of errorDetails in list order and keeps the existing
	 * entries first. errorDetails must already hold an array, as it does after fromDTO, because
	 * Arrays.copyOf throws NullPointerException on a null source.
	 */
	public void addStackTracesToErrorDetails(List<NameValuePairRESTObject> nameValuePairRESTObjects)
	{
		// A null or empty list returns before errorDetails is touched, so the array is not
		// reallocated.
		if(nameValuePairRESTObjects == null || nameValuePairRESTObjects.size() == 0)
			return;
		int oldLen = errorDetails.length;
		
		// copyOf returns a new array padded with nulls. With 2 existing entries and 3 new ones it
		// has length 5, and the loop below fills slots 2 to 4.
		errorDetails = Arrays.copyOf(errorDetails, oldLen + nameValuePairRESTObjects.size());
		for(int i=0;i<nameValuePairRESTObjects.size();i++)
		{
			errorDetails[oldLen + i] = nameValuePairRESTObjects.get(i);
		}
	}
	
	/**
	 * Returns the array stored by fromDTO, or null before fromDTO has set it.
	 */
	public StackTrace[] getStackTraces()
	{
		return stackTraces;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public boolean isArchived() {
		return archived;
	}
	public void setArchived(boolean archived) {
		this.archived = archived;
	}
	public String getRequestGUID() {
		return requestGUID;
	}
	public void setRequestGUID(String requestGUID) {
		this.requestGUID = requestGUID;
	}
	public long getBusinessTransactionId() {
		return businessTransactionId;
	}
	public void setBusinessTransactionId(long businessTransactionId) {
		this.businessTransactionId = businessTransactionId;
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
	public boolean isAsync() {
		return async;
	}
	public void setAsync(boolean async) {
		this.async = async;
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
	public long getLocalStartTime() {
		return localStartTime;
	}
	public void setLocalStartTime(long localStartTime) {
		this.localStartTime = localStartTime;
	}
	public long getServerStartTime() {
		return serverStartTime;
	}
	public void setServerStartTime(long serverStartTime) {
		this.serverStartTime = serverStartTime;
	}
	public boolean isFirstInChain() {
		return firstInChain;
	}
	public void setFirstInChain(boolean firstInChain) {
		this.firstInChain = firstInChain;
	}
	public String getCallChain() {
		return callChain;
	}
	public void setCallChain(String callChain) {
		this.callChain = callChain;
	}
	public int getLocalID() {
		return localID;
	}
	public void setLocalID(int localID) {
		this.localID = localID;
	}
	public boolean isErrorOccured() {
		return errorOccured;
	}
	public void setErrorOccured(boolean errorOccured) {
		this.errorOccured = errorOccured;
	}
	public boolean isHasDeepDiveData() {
		return hasDeepDiveData;
	}
	public void setHasDeepDiveData(boolean hasDeepDiveData) {
		this.hasDeepDiveData = hasDeepDiveData;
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

	/**
	 * Returns milliseconds when the value came from fromDTO, because the conversion happens there.
	 * setCpuTimeTakenInMilliSecs stores its argument as given, with no conversion.
	 */
	public long getCpuTimeTakenInMilliSecs() {
        return cpuTimeTakenInMilliSecs;
    }

	public void setCpuTimeTakenInMilliSecs(long cpuTimeTakenInMilliSecs) {
        this.cpuTimeTakenInMilliSecs = cpuTimeTakenInMilliSecs;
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
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getErrorSummary() {
		return errorSummary;
	}
	public void setErrorSummary(String errorSummary) {
		this.errorSummary = errorSummary;
	}
	public String getDiagnosticSessionGUID() {
		return diagnosticSessionGUID;
	}
	public void setDiagnosticSessionGUID(String diagnosticSessionGUID) {
		this.diagnosticSessionGUID = diagnosticSessionGUID;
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
	public String getStallDump() {
		return stallDump;
	}
	public void setStallDump(String stallDump) {
		this.stallDump = stallDump;
	}
	public String getSnapshotExitSequence() {
		return snapshotExitSequence;
	}
	public void setSnapshotExitSequence(String snapshotExitSequence) {
		this.snapshotExitSequence = snapshotExitSequence;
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
	public void setExitCallsDataTruncationMessage(
			String exitCallsDataTruncationMessage) {
		this.exitCallsDataTruncationMessage = exitCallsDataTruncationMessage;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getHttpSessionID() {
		return httpSessionID;
	}
	public void setHttpSessionID(String httpSessionID) {
		this.httpSessionID = httpSessionID;
	}
	public long[] getErrorIDs() {
		return errorIDs;
	}
	public void setErrorIDs(long[] errorIDs) {
		this.errorIDs = errorIDs;
	}
	public NameValuePairRESTObject[] getErrorDetails() {
		return errorDetails;
	}
	public void setErrorDetails(NameValuePairRESTObject[] errorDetails) {
		this.errorDetails = errorDetails;
	}
	public NameValuePairRESTObject[] getHttpParameters() {
		return httpParameters;
	}
	public void setHttpParameters(NameValuePairRESTObject[] httpParameters) {
		this.httpParameters = httpParameters;
	}
	public NameValuePairRESTObject[] getBusinessData() {
		return businessData;
	}
	public void setBusinessData(NameValuePairRESTObject[] businessData) {
		this.businessData = businessData;
	}
	public NameValuePairRESTObject[] getCookies() {
		return cookies;
	}
	public void setCookies(NameValuePairRESTObject[] cookies) {
		this.cookies = cookies;
	}
	public NameValuePairRESTObject[] getHttpHeaders() {
		return httpHeaders;
	}
	public void setHttpHeaders(NameValuePairRESTObject[] httpHeaders) {
		this.httpHeaders = httpHeaders;
	}
	public NameValuePairRESTObject[] getSessionKeys() {
		return sessionKeys;
	}
	public void setSessionKeys(NameValuePairRESTObject[] sessionKeys) {
		this.sessionKeys = sessionKeys;
	}
	public NameValuePairRESTObject[] getResponseHeaders() {
		return responseHeaders;
	}
	public void setResponseHeaders(NameValuePairRESTObject[] responseHeaders) {
		this.responseHeaders = responseHeaders;
	}
	public NameValuePairRESTObject[] getLogMessages() {
		return logMessages;
	}
	public void setLogMessages(NameValuePairRESTObject[] logMessages) {
		this.logMessages = logMessages;
	}
	public NameValuePairRESTObject[] getTransactionProperties() {
		return transactionProperties;
	}
	public void setTransactionProperties(
			NameValuePairRESTObject[] transactionProperties) {
		this.transactionProperties = transactionProperties;
	}
	public NameValuePairRESTObject[] getTransactionEvents() {
		return transactionEvents;
	}
	public void setTransactionEvents(NameValuePairRESTObject[] transactionEvents) {
		this.transactionEvents = transactionEvents;
	}
	public boolean isUnresolvedCallInCallChain() {
		return unresolvedCallInCallChain;
	}
	public void setUnresolvedCallInCallChain(boolean unresolvedCallInCallChain) {
		this.unresolvedCallInCallChain = unresolvedCallInCallChain;
	}
	public NameValuePairRESTObject[] getDotnetProperty() {
		return dotnetProperty;
	}
	public void setDotnetProperty(NameValuePairRESTObject[] dotnetProperty) {
		this.dotnetProperty = dotnetProperty;
	}
	
	/**
	 * Returns the wrappers built from the non-null exit calls, or null if none have been converted
	 * on this object.
	 */
	public SnapshotExitCallRESTObject[] getSnapshotExitCalls() {
		return snapshotExitCalls;
	}
}
