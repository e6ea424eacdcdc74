/*
 * Summarizes one mobile code event. To the fields inherited from EUMMobileCommonData it adds ids,
 * session, application, timing, severity, source location, symbolication flags, grouping, region,
 * type, breadcrumbs and user data. Most accessors only store and return values.
 * setupFileLineNumber is the one derived step, building the display string fileLineNumber from
 * fileName and lineNumber. It must run after both are set, and it overwrites whatever
 * fileLineNumber held, so later changes to either input show only once it runs again.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMMobileCodeEventSummaryData extends EUMMobileCommonData
{
	
	private String eventId;
	private String sessionGuid;
	/**
	 * A primitive long, so an unset application id reads as 0 rather than null, unlike the boxed
	 * fields.
	 */
	private long applicationId;
	
    private Long eventTimestamp;
    private String description;
    private String severity;
    
    private String exceptionName;
    private String functionName;
    private String fileName;
    private Long lineNumber;
    /**
     * Normally derived by setupFileLineNumber, and a direct set is replaced the next time that
     * method runs.
     */
    private String fileLineNumber;
    private String threadStackFrames;
    private Boolean symbolicated;

    private Boolean deobfuscated;
    
    private NameValuePair[] additionalProperties;
    
    private String groupId;
    
 
    private String geoRegion;
    
    private String eventType;
        
    public String getEventId()
    {
        return eventId;
    }
    
    public void setEventId(String eventId)
    {
        this.eventId = eventId;
    }
    
    public String getSessionGuid()
    {
        return sessionGuid;
    }

	public void setSessionGuid(String sessionGuid) {
		this.sessionGuid = sessionGuid;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public Long getEventTimestamp() {
		return eventTimestamp;
	}

	public void setEventTimestamp(Long eventTimestamp) {
		this.eventTimestamp = eventTimestamp;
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

	public String getExceptionName() {
		return exceptionName;
	}

	public void setExceptionName(String exceptionName) {
		this.exceptionName = exceptionName;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Long getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(Long lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getFileLineNumber() {
		return fileLineNumber;
	}

	public void setFileLineNumber(String fileLineNumber) {
		this.fileLineNumber = fileLineNumber;
	}

	public String getThreadStackFrames() {
		return threadStackFrames;
	}

	public void setThreadStackFrames(String threadStackFrames) {
		this.threadStackFrames = threadStackFrames;
	}

	public Boolean getSymbolicated() {
		return symbolicated;
	}

	public void setSymbolicated(Boolean symbolicated) {
		this.symbolicated = symbolicated;
	}

	public Boolean getDeobfuscated() {
		return deobfuscated;
	}

	public void setDeobfuscated(Boolean deobfuscated) {
		this.deobfuscated = deobfuscated;
	}

	/**
	 * @return the additionalProperties
	 */
	public NameValuePair[] getAdditionalProperties() {
		return additionalProperties;
	}

	/**
	 * @param additionalProperties the additionalProperties to set
	 */
	public void setAdditionalProperties(NameValuePair[] additionalProperties) {
		// additionalProperties is a NameValuePair array kept apart from userdata, and both are
		// stored by reference without copying.
		this.additionalProperties = additionalProperties;
	}

	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * @return the geoRegion
	 */
	public String getGeoRegion() {
		return geoRegion;
	}

	/**
	 * @param geoRegion the geoRegion to set
	 */
	public void setGeoRegion(String geoRegion) {
		this.geoRegion = geoRegion;
	}


	/**
	 * @return the eventType
	 */
	public String getEventType() {
		return eventType;
	}

	/**
	 * @param eventType the eventType to set
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setupFileLineNumber(){
		StringBuilder stringBuilder = new StringBuilder();
		if (getFileName() != null){
			stringBuilder.append(getFileName());
			// The null test must come first, because comparing the Long to 0 unboxes it and would
			// throw NullPointerException on null. The && skips that comparison when the value is
			// null.
			if (getLineNumber() != null && getLineNumber()  != 0){
				stringBuilder.append(" (Line ").append(getLineNumber()).append(")");
			}
		}
		setFileLineNumber(stringBuilder.toString());
	}

    private EUMEventBreadcrumb[] breadcrumbs;


	/**
	 * @return the breadcrumbs
	 */
	public EUMEventBreadcrumb[] getBreadcrumbs() {
		return breadcrumbs;
	}

	/**
	 * @param breadcrumbs the breadcrumbs to set
	 */
	public void setBreadcrumbs(EUMEventBreadcrumb[] breadcrumbs) {
		this.breadcrumbs = breadcrumbs;
	}

	
	/**
	 * This user data is an EUMEventUserData array reached through getUserdata and setUserdata, so
	 * its property name is userdata with a lowercase d.
	 */
	private EUMEventUserData[] userdata;


	/**
	 * @return the userdata
	 */
	public EUMEventUserData[] getUserdata() {
		return userdata;
	}

	/**
	 * @param userdata the userdata to set
	 */
	public void setUserdata(EUMEventUserData[] userdata) {
		this.userdata = userdata;
	}


}
