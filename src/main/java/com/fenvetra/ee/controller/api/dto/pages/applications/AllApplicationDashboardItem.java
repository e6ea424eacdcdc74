/*
 * Holds one application's row of dashboard figures as a mutable bean that extends PageData: name
 * and id, call and error figures, counts of bt and server items per health level, a severity
 * summary and type info. Every field is read and written only through its plain getter and setter.
 * Nothing here computes, checks or cross-links the values, so rates, percentages and health counts
 * arrive already worked out by whoever fills the row.
 */
package com.fenvetra.ee.controller.api.dto.pages.applications;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationTypeInfo;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.pages.common.PageData;

@UiCodeGen
@AS3CodeGen(exclude = true) 
@TSCodeGen(exclude = true)
public class AllApplicationDashboardItem extends PageData {
	private String name;
	private long id;
	/**
	 * The call and error figures are stored as float, so whole counts above 16,777,216 can no
	 * longer be held exactly.
	 */
	private float numberOfCalls;
	private float callsPerMinute;
	private float averageResponseTime;
	private float numberOfErrors;
	private float errorsPerMinute;
	/**
	 * Set on its own, not derived from numberOfErrors and numberOfCalls here, so the caller must
	 * keep the three consistent with each other.
	 */
	private float errorsPercent;
	/**
	 * The bt and server counts each split items into critical, warning and normal; an unset count
	 * reads as zero, the same as a real zero.
	 */
	private long btHealthCritical;
	private long btHealthWarning;
	private long btHealthNormal;
	private long serverHealthCritical;
	private long serverHealthWarning;
	private long serverHealthNormal;
	/**
	 * Object fields stay null until set, and their getters hand back the same reference that was
	 * stored.
	 */
	private SeveritySummary severitySummary;
	private ApplicationTypeInfo applicationTypeInfo;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public float getNumberOfCalls() {
		return numberOfCalls;
	}
	public void setNumberOfCalls(float numberOfCalls) {
		this.numberOfCalls = numberOfCalls;
	}
	public float getCallsPerMinute() {
		return callsPerMinute;
	}
	public void setCallsPerMinute(float callsPerMinute) {
		this.callsPerMinute = callsPerMinute;
	}
	public float getAverageResponseTime() {
		return averageResponseTime;
	}
	public void setAverageResponseTime(float averageResponseTime) {
		this.averageResponseTime = averageResponseTime;
	}
	public float getNumberOfErrors() {
		return numberOfErrors;
	}
	public void setNumberOfErrors(float numberOfErrors) {
		this.numberOfErrors = numberOfErrors;
	}
	public float getErrorsPerMinute() {
		return errorsPerMinute;
	}
	public void setErrorsPerMinute(float errorsPerMinute) {
		this.errorsPerMinute = errorsPerMinute;
	}
	
	public float getErrorsPercent() {
		return errorsPercent;
	}
	
	/**
	 * The parameter name differs from the field, but the value is stored unchanged.
	 */
	public void setErrorsPercent(float errorsPercentage) {
		this.errorsPercent = errorsPercentage;
	}
	
	public long getBtHealthCritical() {
		return btHealthCritical;
	}
	public void setBtHealthCritical(long btHealthCritical) {
		this.btHealthCritical = btHealthCritical;
	}
	public long getBtHealthWarning() {
		return btHealthWarning;
	}
	public void setBtHealthWarning(long btHealthWarning) {
		this.btHealthWarning = btHealthWarning;
	}
	public long getBtHealthNormal() {
		return btHealthNormal;
	}
	public void setBtHealthNormal(long btHealthNormal) {
		this.btHealthNormal = btHealthNormal;
	}
	public long getServerHealthCritical() {
		return serverHealthCritical;
	}
	public void setServerHealthCritical(long serverHealthCritical) {
		this.serverHealthCritical = serverHealthCritical;
	}
	public long getServerHealthWarning() {
		return serverHealthWarning;
	}
	public void setServerHealthWarning(long serverHealthWarning) {
		this.serverHealthWarning = serverHealthWarning;
	}
	public long getServerHealthNormal() {
		return serverHealthNormal;
	}
	public void setServerHealthNormal(long serverHealthNormal) {
		this.serverHealthNormal = serverHealthNormal;
	}

	public SeveritySummary getSeveritySummary() {
		return severitySummary;
	}

	public void setSeveritySummary(SeveritySummary severitySummary) {
		this.severitySummary = severitySummary;
	}

	public ApplicationTypeInfo getApplicationTypeInfo() {
		return applicationTypeInfo;
	}

	public void setApplicationTypeInfo(ApplicationTypeInfo applicationTypeInfo) {
		this.applicationTypeInfo = applicationTypeInfo;
	}
	

}
