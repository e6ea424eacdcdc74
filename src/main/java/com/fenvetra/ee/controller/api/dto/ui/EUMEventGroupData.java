/*
 * Describes one group of events for display. It records the owning application, when the group was
 * first and last seen, its event and impacted-user counts, and its status, severity and type. It
 * also records the code location (exception, symbol, file and line), along with app version,
 * runtime and agent details. It is a plain mutable bean with only a default constructor. Apart
 * from applicationId, every numeric field is a boxed Long, so an unset value reads as null rather
 * than zero.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMEventGroupData {
	
	/**
	 * Primitive, so it reads 0 when never set, unlike the boxed timestamps and counts below.
	 */
	private long applicationId;
	/**
	 * Boxed so that a missing timestamp can be told apart from zero; code that unboxes it must
	 * handle null.
	 */
	private Long firstSeenTimestamp;
	private Long lastSeenTimestamp;
	private String appVersion;
	private String appDisplayName;
	/**
	 * Holds several group ids beside the single groupId field. The two are set independently, and
	 * nothing here keeps them consistent.
	 */
	private String[] groupIds;
	private String groupLocation;
	/**
	 * total and impactedUsers are independent counts; nothing here compares one against the other.
	 */
	private Long total;
	private Long impactedUsers;
	/**
	 * status, severity and eventType are plain strings, and no value is checked against a fixed
	 * set.
	 */
	private String status;
	private String name;
	private String exceptionName;
	private String symbolName;
	private String fileName;
	private Long lineNumber;
	private String runtime;
	private String agentVersion;
	private String groupId;
	private String canonicalEventId;
	private String description;
	private String severity;
	private String eventType;
	
	public Long getLastSeenTimestamp() {
		return lastSeenTimestamp;
	}
	/**
	 * Stores its argument, named longSeenTimestamp, in lastSeenTimestamp; passing null clears the
	 * value.
	 */
	public void setLastSeenTimestamp(Long longSeenTimestamp) {
		this.lastSeenTimestamp = longSeenTimestamp;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getAppDisplayName() {
		return appDisplayName;
	}
	public void setAppDisplayName(String appDisplayName) {
		this.appDisplayName = appDisplayName;
	}
	
	public String[] getGroupIds() {
		return groupIds;
	}
	public void setGroupIds(String[] groupIds) {
		this.groupIds = groupIds;
	}
	public String getGroupLocation() {
		return groupLocation;
	}
	public void setGroupLocation(String groupLocation) {
		this.groupLocation = groupLocation;
	}
	
	public Long getFirstSeenTimestamp() {
		return firstSeenTimestamp;
	}
	public void setFirstSeenTimestamp(Long firstSeenTimestamp) {
		this.firstSeenTimestamp = firstSeenTimestamp;
	}
	public long getApplicationId() {
		return applicationId;
	}
	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}
	public Long getTotal() {
		return total;
	}
	public void setTotal(Long total) {
		this.total = total;
	}
	public Long getImpactedUsers() {
		return impactedUsers;
	}
	public void setImpactedUsers(Long impactedUsers) {
		this.impactedUsers = impactedUsers;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	

    /**
     * Kept as a boxed Long, so null means no line is known; it is not narrowed to int.
     */
    public Long getLineNumber() {
		return lineNumber;
	}
	public void setLineNumber(Long lineNumber) {
		this.lineNumber = lineNumber;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getSymbolName() {
		return symbolName;
	}
	public void setSymbolName(String symbolName) {
		this.symbolName = symbolName;
	}
	public String getExceptionName() {
		return exceptionName;
	}
	public void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getRuntime() {
		return runtime;
	}
	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}
	public String getAgentVersion() {
		return agentVersion;
	}
	public void setAgentVersion(String agentVersion) {
		this.agentVersion = agentVersion;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getCanonicalEventId() {
		return canonicalEventId;
	}
	public void setCanonicalEventId(String canonicalEventId) {
		this.canonicalEventId = canonicalEventId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getSeverity() {
		return severity;
	}
	public void setSeverity(String severity) {
		this.severity = severity;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
}
