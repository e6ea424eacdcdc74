/*
 * Describes one account's limits, trial window and feature switches as a plain mutable bean: a
 * retention time in minutes, supported agent types, trial start and end dates, business
 * transaction and node limits, application and policy maxima, a timestamp, an edition string and
 * 29 boolean flags. Each field has its own getter and setter with no checks, defaults or links
 * between fields, so any mix of flags and any numbers, including zero or negative ones, are kept
 * as given. All but four fields carry a @FieldPosition number, and toString prints every instance
 * field on one line.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.util.collections.CollectionHelper;

/**
 * 
 * A class that encodes the feature set supported by an account.
 */
@GenProto
@UiCodeGen
@TSCodeGen(exclude =  true)
public class AccountProfile implements SingularitySerializable {
	
	@IgnoreProtoGen
	private static final long serialVersionUID = 1L;
	
	@FieldPosition(1)
	private int dataRetentionInMinutes;
	
	/**
	 * The array reference is stored and handed back as is. Changing an element after
	 * setAgentTypesSupported, or through the array returned by getAgentTypesSupported, changes
	 * this profile too. A null array stays null.
	 */
	@FieldPosition(3)
	@AS3CodeGen(allowEnumArray=true)
	private AgentType[] agentTypesSupported;
	
	/**
	 * Every boolean flag is false until its setter is called, so a profile built with the implicit
	 * no-argument constructor reports every feature off.
	 */
	@FieldPosition(4)
	private boolean automationEnabled;
	
	@FieldPosition(5)
	private boolean azureAutoScalingEnabled;
	
	@FieldPosition(6)
	private boolean systemsPanelEnabled;
	
	@FieldPosition(7)
	private boolean memoryMonitoringEnabled;
	
	/**
	 * Both trial dates are mutable java.util.Date objects held by reference, like the agent type
	 * array. Either may be null, and nothing checks that startDateOfTrial comes before
	 * endDateOfTrial.
	 */
	@FieldPosition(8)
	private java.util.Date startDateOfTrial;
	
	@FieldPosition(9)
	private java.util.Date endDateOfTrial;
	
	/**
	 * Both limits are plain ints that default to 0 and are never compared with real counts or with
	 * each other anywhere in this class.
	 */
	@FieldPosition(10)
	private int businessTransactionLimit;
	
	@FieldPosition(11)
	private int nodeLimit;

	@FieldPosition(12)
	private boolean transactionCorrelationEnabled;
	
	@FieldPosition(13)
	private boolean snapshotsEnabled;
	
	/**
	 * This flag and the automatic-snapshot flag below do not depend on snapshotsEnabled. A profile
	 * can report full call graphs as on while snapshots are off, because no setter reads another
	 * field.
	 */
	@FieldPosition(14)
	private boolean snapshotsWithFullCallGraphsEnabled;
	
	@FieldPosition(15)
	private boolean automaticSnapshotsForSlowAndErrorRequestsEnabled;
	
	@FieldPosition(16)
	private boolean sqlDiagnosticsEnabled;
	
	@FieldPosition(17)
	private boolean hardwareMonitoringEnabled;
	
	@FieldPosition(18)
	private boolean jvmMonitoringEnabled;
	
	@FieldPosition(19)
	private boolean clrMonitoringEnabled;
	
	@FieldPosition(20)
	private boolean endUserExperienceMonitoringEnabled;
	
	@FieldPosition(21)
	private boolean backendDetectionEnabled;
	
	@FieldPosition(22)
	private boolean errorMonitoringEnabled;
	
	@FieldPosition(23)
	private boolean customDashboardsEnabled;
	
	@FieldPosition(24)
	private boolean reportingEnabled;
	
	@FieldPosition(25)
	private boolean baselinesEnabled;
	
	@FieldPosition(26)
	private boolean advancedAnalysisEnabled;
	
	@FieldPosition(27)
	private boolean policiesEnabled;
	
	@FieldPosition(28)
	private boolean alertingEnabled;
	
	@FieldPosition(29)
	private boolean informationPointsEnabled;
	
	@FieldPosition(30)
	private boolean topCallsEnabled;
	
	@FieldPosition(31)
	private boolean problemsEnabled;
	
	@FieldPosition(32)
	private boolean informationalEventsEnabled;
	
	@FieldPosition(33)
	private boolean metricBrowserEnabled;
	
	/**
	 * The timestamp is a raw long set only by its setter. The class never fills it itself and
	 * never relates it to the trial dates.
	 */
	@FieldPosition(34)
	private long timestamp;
	
	@FieldPosition(35)
	private boolean dataCollectorsEnabled;
	
	@FieldPosition(36)
	private boolean customExitPointsEnabled;
	
	@IgnoreProtoGen
	private boolean restAPIEnabled;
	
	@IgnoreProtoGen
	private int maxApplications;
	
	@IgnoreProtoGen
	private int maxPolicies;

	@FieldPosition(37)
	private String edition;
	
	public int getDataRetentionInMinutes() {
		return dataRetentionInMinutes;
	}
	
	/**
	 * Stores the minutes unchanged, with no unit conversion and no rejection of 0 or negative
	 * values.
	 */
	public void setDataRetentionInMinutes(int dataRetentionInMinutes) {
		this.dataRetentionInMinutes = dataRetentionInMinutes;
	}

	public AgentType[] getAgentTypesSupported() {
		return agentTypesSupported;
	}

	/**
	 * Keeps the caller's array itself rather than a copy, so later writes to that array show up in
	 * this profile.
	 */
	public void setAgentTypesSupported(AgentType[] agentTypesSupported) {
		this.agentTypesSupported = agentTypesSupported;
	}

	public boolean isAutomationEnabled() {
		return automationEnabled;
	}
	
	public void setAutomationEnabled(boolean automationEnabled) {
		this.automationEnabled = automationEnabled;
	}
	
	public boolean isAzureAutoScalingEnabled() {
		return azureAutoScalingEnabled;
	}
	
	public void setAzureAutoScalingEnabled(boolean azureAutoScalingEnabled) {
		this.azureAutoScalingEnabled = azureAutoScalingEnabled;
	}
	
	public boolean isSystemsPanelEnabled() {
		return systemsPanelEnabled;
	}
	
	public void setSystemsPanelEnabled(boolean systemsPanelEnabled) {
		this.systemsPanelEnabled = systemsPanelEnabled;
	}
	
	public boolean isMemoryMonitoringEnabled() {
		return memoryMonitoringEnabled;
	}
	
	public void setMemoryMonitoringEnabled(boolean memoryMonitoringEnabled) {
		this.memoryMonitoringEnabled = memoryMonitoringEnabled;
	}
	
	public java.util.Date getStartDateOfTrial() {
		return startDateOfTrial;
	}
	
	/**
	 * Keeps the caller's Date object, so calling setTime on it later moves this profile's trial
	 * start as well. The same holds for the end date setter.
	 */
	public void setStartDateOfTrial(java.util.Date startDateOfTrial) {
		this.startDateOfTrial = startDateOfTrial;
	}
	
	public java.util.Date getEndDateOfTrial() {
		return endDateOfTrial;
	}
	
	public void setEndDateOfTrial(java.util.Date endDateOfTrial) {
		this.endDateOfTrial = endDateOfTrial;
	}
	
	public int getBusinessTransactionLimit() {
		return businessTransactionLimit;
	}

	public void setBusinessTransactionLimit(int businessTransactionLimit) {
		this.businessTransactionLimit = businessTransactionLimit;
	}

	public int getNodeLimit() {
		return nodeLimit;
	}

	/**
	 * No lower or upper bound is applied; a value of 0, the default, is indistinguishable from a
	 * node limit that was never set.
	 */
	public void setNodeLimit(int nodeLimit) {
		this.nodeLimit = nodeLimit;
	}

	public boolean isTransactionCorrelationEnabled() {
		return transactionCorrelationEnabled;
	}

	public void setTransactionCorrelationEnabled(
			boolean transactionCorrelationEnabled) {
		this.transactionCorrelationEnabled = transactionCorrelationEnabled;
	}

	public boolean isSnapshotsEnabled() {
		return snapshotsEnabled;
	}

	/**
	 * Overwrites only this flag. Turning snapshots off leaves snapshotsWithFullCallGraphsEnabled
	 * and automaticSnapshotsForSlowAndErrorRequestsEnabled as they were, so callers that need them
	 * consistent must set all three.
	 */
	public void setSnapshotsEnabled(boolean snapshotsEnabled) {
		this.snapshotsEnabled = snapshotsEnabled;
	}

	public boolean isSnapshotsWithFullCallGraphsEnabled() {
		return snapshotsWithFullCallGraphsEnabled;
	}

	public void setSnapshotsWithFullCallGraphsEnabled(
			boolean snapshotsWithFullCallGraphsEnabled) {
		this.snapshotsWithFullCallGraphsEnabled = snapshotsWithFullCallGraphsEnabled;
	}

	public boolean isAutomaticSnapshotsForSlowAndErrorRequestsEnabled() {
		return automaticSnapshotsForSlowAndErrorRequestsEnabled;
	}

	public void setAutomaticSnapshotsForSlowAndErrorRequestsEnabled(
			boolean automaticSnapshotsForSlowAndErrorRequestsEnabled) {
		this.automaticSnapshotsForSlowAndErrorRequestsEnabled = automaticSnapshotsForSlowAndErrorRequestsEnabled;
	}

	public boolean isSqlDiagnosticsEnabled() {
		return sqlDiagnosticsEnabled;
	}

	public void setSqlDiagnosticsEnabled(boolean sqlDiagnosticsEnabled) {
		this.sqlDiagnosticsEnabled = sqlDiagnosticsEnabled;
	}

	public boolean isHardwareMonitoringEnabled() {
		return hardwareMonitoringEnabled;
	}

	public void setHardwareMonitoringEnabled(boolean hardwareMonitoringEnabled) {
		this.hardwareMonitoringEnabled = hardwareMonitoringEnabled;
	}

	public boolean isJvmMonitoringEnabled() {
		return jvmMonitoringEnabled;
	}

	public void setJvmMonitoringEnabled(boolean jvmMonitoringEnabled) {
		this.jvmMonitoringEnabled = jvmMonitoringEnabled;
	}

	public boolean isClrMonitoringEnabled() {
		return clrMonitoringEnabled;
	}

	public void setClrMonitoringEnabled(boolean clrMonitoringEnabled) {
		this.clrMonitoringEnabled = clrMonitoringEnabled;
	}

	public boolean isEndUserExperienceMonitoringEnabled() {
		return endUserExperienceMonitoringEnabled;
	}

	public void setEndUserExperienceMonitoringEnabled(
			boolean endUserExperienceMonitoringEnabled) {
		this.endUserExperienceMonitoringEnabled = endUserExperienceMonitoringEnabled;
	}

	public boolean isBackendDetectionEnabled() {
		return backendDetectionEnabled;
	}

	public void setBackendDetectionEnabled(boolean backendDetectionEnabled) {
		this.backendDetectionEnabled = backendDetectionEnabled;
	}

	public boolean isErrorMonitoringEnabled() {
		return errorMonitoringEnabled;
	}

	public void setErrorMonitoringEnabled(boolean errorMonitoringEnabled) {
		this.errorMonitoringEnabled = errorMonitoringEnabled;
	}

	public boolean isCustomDashboardsEnabled() {
		return customDashboardsEnabled;
	}

	public void setCustomDashboardsEnabled(boolean customDashboardsEnabled) {
		this.customDashboardsEnabled = customDashboardsEnabled;
	}

	public boolean isReportingEnabled() {
		return reportingEnabled;
	}

	public void setReportingEnabled(boolean reportingEnabled) {
		this.reportingEnabled = reportingEnabled;
	}

	public boolean isBaselinesEnabled() {
		return baselinesEnabled;
	}

	public void setBaselinesEnabled(boolean baselinesEnabled) {
		this.baselinesEnabled = baselinesEnabled;
	}

	public boolean isAdvancedAnalysisEnabled() {
		return advancedAnalysisEnabled;
	}

	public void setAdvancedAnalysisEnabled(boolean advancedAnalysisEnabled) {
		this.advancedAnalysisEnabled = advancedAnalysisEnabled;
	}

	public boolean isPoliciesEnabled() {
		return policiesEnabled;
	}

	/**
	 * policiesEnabled and alertingEnabled are set independently, so either can be true while the
	 * other is false.
	 */
	public void setPoliciesEnabled(boolean policiesEnabled) {
		this.policiesEnabled = policiesEnabled;
	}

	public boolean isAlertingEnabled() {
		return alertingEnabled;
	}

	public void setAlertingEnabled(boolean alertingEnabled) {
		this.alertingEnabled = alertingEnabled;
	}

	public boolean isInformationPointsEnabled() {
		return informationPointsEnabled;
	}

	public void setInformationPointsEnabled(boolean informationPointsEnabled) {
		this.informationPointsEnabled = informationPointsEnabled;
	}

	public boolean isTopCallsEnabled() {
		return topCallsEnabled;
	}

	public void setTopCallsEnabled(boolean topCallsEnabled) {
		this.topCallsEnabled = topCallsEnabled;
	}

	public boolean isProblemsEnabled() {
		return problemsEnabled;
	}

	public void setProblemsEnabled(boolean problemsEnabled) {
		this.problemsEnabled = problemsEnabled;
	}

	public boolean isInformationalEventsEnabled() {
		return informationalEventsEnabled;
	}

	public void setInformationalEventsEnabled(boolean informationalEventsEnabled) {
		this.informationalEventsEnabled = informationalEventsEnabled;
	}

	public boolean isMetricBrowserEnabled() {
		return metricBrowserEnabled;
	}

	public void setMetricBrowserEnabled(boolean metricBrowserEnabled) {
		this.metricBrowserEnabled = metricBrowserEnabled;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Accepts any long, including 0 and negative values, without interpreting it as a time.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public boolean isDataCollectorsEnabled() {
		return dataCollectorsEnabled;
	}

	public void setDataCollectorsEnabled(boolean dataCollectorsEnabled) {
		this.dataCollectorsEnabled = dataCollectorsEnabled;
	}
	
	public boolean isCustomExitPointsEnabled() {
		return customExitPointsEnabled;
	}

	public void setCustomExitPointsEnabled(boolean customExitPointsEnabled) {
		this.customExitPointsEnabled = customExitPointsEnabled;
	}
	
	public boolean isRestAPIEnabled() {
		return restAPIEnabled;
	}
	
	public void setRestAPIEnabled(boolean restAPIEnabled) {
		this.restAPIEnabled = restAPIEnabled;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}
	
	public int getMaxApplications() {
		return maxApplications;
	}

	/**
	 * Like the other int counts here, an unset value reads back as 0, the same as an explicit
	 * limit of 0.
	 */
	public void setMaxApplications(int maxApplications) {
		this.maxApplications = maxApplications;
	}
	
	public int getMaxPolicies() {
		return maxPolicies;
	}

	public void setMaxPolicies(int maxPolicies) {
		this.maxPolicies = maxPolicies;
	}

	/**
	 * Builds one line of the form AccountProfile [name=value, ...] with fields in declaration
	 * order. The agent type array goes through CollectionHelper.arrayToString, the dates use
	 * Date's own toString, and a null date or edition prints as null. A default profile starts
	 * "AccountProfile [dataRetentionInMinutes=0, agentTypesSupported=", followed by the helper's
	 * text for a null array. A new field shows up here only if it is added to this chain.
	 */
	@Override
	public String toString() {
		return "AccountProfile [dataRetentionInMinutes=" + dataRetentionInMinutes
				+ ", agentTypesSupported=" + CollectionHelper.arrayToString(agentTypesSupported) + ", automationEnabled=" + automationEnabled
				+ ", azureAutoScalingEnabled=" + azureAutoScalingEnabled + ", systemsPanelEnabled="
				+ systemsPanelEnabled + ", memoryMonitoringEnabled=" + memoryMonitoringEnabled 
				+ ", startDateOfTrial=" + startDateOfTrial + ", endDateOfTrial="
				+ endDateOfTrial + ", businessTransactionLimit=" + businessTransactionLimit + ", nodeLimit="
				+ nodeLimit + ", transactionCorrelationEnabled=" + transactionCorrelationEnabled 
				+ ", snapshotsEnabled=" + snapshotsEnabled + ", snapshotsWithFullCallGraphsEnabled=" 
				+ snapshotsWithFullCallGraphsEnabled + ", automaticSnapshotsForSlowAndErrorRequestsEnabled=" 
				+ automaticSnapshotsForSlowAndErrorRequestsEnabled + ", sqlDiagnosticsEnabled=" 
				+ sqlDiagnosticsEnabled + ", hardwareMonitoringEnabled=" + hardwareMonitoringEnabled 
				+ ", jvmMonitoringEnabled=" + jvmMonitoringEnabled + ", clrMonitoringEnabled=" 
				+ clrMonitoringEnabled + ", endUserExperienceMonitoringEnabled=" 
				+ endUserExperienceMonitoringEnabled + ", backendDetectionEnabled=" 
				+ backendDetectionEnabled + ", errorMonitoringEnabled=" + errorMonitoringEnabled 
				+ ", customDashboardsEnabled=" + customDashboardsEnabled + ", reportingEnabled=" 
				+ reportingEnabled + ", baselinesEnabled=" + baselinesEnabled 
				+ ", advancedAnalysisEnabled=" + advancedAnalysisEnabled + ", policiesEnabled=" 
				+ policiesEnabled + ", alertingEnabled=" + alertingEnabled 
				+ ", informationPointsEnabled=" + informationPointsEnabled 
				+ ", topCallsEnabled=" + topCallsEnabled + ", problemsEnabled=" 
				+ problemsEnabled + ", informationalEventsEnabled=" + informationalEventsEnabled 
				+ ", metricBrowserEnabled=" + metricBrowserEnabled 
				+ ", timestamp=" + timestamp  + ", dataCollectorsEnabled=" + dataCollectorsEnabled 
				+ ", customExitPointsEnabled=" + customExitPointsEnabled + ", restAPIEnabled=" + restAPIEnabled
				+ ", maxApplications=" + maxApplications + ", maxPolicies=" + maxPolicies
				+ ", edition=" + edition + "]";
	}


}
