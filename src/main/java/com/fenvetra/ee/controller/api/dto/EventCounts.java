/*
 * Keeps event tallies for one set of events. Each category is a PerformanceStateSummary, except
 * the plain long error and slow snapshot counts and a nested PolicyViolationEventCounts that
 * groups violation summaries. increment routes a category string and a severity string to the
 * matching summary, translating the severity through PerformanceState.severityPerformanceStateMap.
 * hashCode, equals and toString dereference every object field they use, and increment
 * dereferences the target summary. So those fields must be populated before any of these is
 * called, or NullPointerException follows.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import com.fenvetra.ee.controller.api.exceptions.EventCategoryNotFoundException;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EventCounts {

	/**
	 * Holds one summary per violation kind plus a total summary; increment feeds both the per-kind
	 * summary and the total for most violation categories.
	 */
	private PolicyViolationEventCounts policyViolationEventCounts;
	private PerformanceStateSummary codeProblems;
	private PerformanceStateSummary applicationChanges;
	private PerformanceStateSummary appDynamicsInternalDiagnostics;
	private PerformanceStateSummary appDynamicsConfigurationWarninigs;
	private PerformanceStateSummary customEvents;
	private PerformanceStateSummary discoveryEvents;
	private PerformanceStateSummary infrastructureEvents;
	private PerformanceStateSummary networkEvents;
	private PerformanceStateSummary errorEvents;
	/**
	 * Plain counters that increment never touches; they change only through their setters, and
	 * equals compares them with ==.
	 */
	private long errorSnspshots;
	private long slowSnspshots;
	private PerformanceStateSummary anomalies;

	public PerformanceStateSummary getCodeProblems() {
		return codeProblems;
		
	}

	public void setCodeProblems(PerformanceStateSummary codeProblems) {
		this.codeProblems = codeProblems;
		
	}

	public PerformanceStateSummary getApplicationChanges() {
		return applicationChanges;
		
	}

	public void setApplicationChanges(PerformanceStateSummary applicationChanges) {
		this.applicationChanges = applicationChanges;
		
	}

	public PerformanceStateSummary getCustomEvents() {
		return customEvents;
		
	}

	public void setCustomEvents(PerformanceStateSummary customEvents) {
		this.customEvents = customEvents;
		
	}

	public PerformanceStateSummary getDiscoveryEvents() {
		return discoveryEvents;
		
	}

	public void setDiscoveryEvents(PerformanceStateSummary discoveryEvents) {
		this.discoveryEvents = discoveryEvents;
		
	}

	public PerformanceStateSummary getErrorEvents() {
		return errorEvents;
		
	}

	public void setErrorEvents(PerformanceStateSummary errors) {
		this.errorEvents = errors;
		
	}

	public PolicyViolationEventCounts getPolicyViolationEventCounts() {
		return policyViolationEventCounts;
		
	}

	public void setPolicyViolationEventCounts(PolicyViolationEventCounts policyViolationEventCounts) {
		this.policyViolationEventCounts = policyViolationEventCounts;
		
	}

	public PerformanceStateSummary getAppDynamicsInternalDiagnostics() {
		return appDynamicsInternalDiagnostics;
		
	}

	public void setAppDynamicsInternalDiagnostics(
			PerformanceStateSummary appDynamicsInternalDiagnostics) {
		this.appDynamicsInternalDiagnostics = appDynamicsInternalDiagnostics;
		
	}

	public PerformanceStateSummary getAppDynamicsConfigurationWarninigs() {
		return appDynamicsConfigurationWarninigs;
		
	}

	public void setAppDynamicsConfigurationWarninigs(
			PerformanceStateSummary appDynamicsConfigurationWarninigs) {
		this.appDynamicsConfigurationWarninigs = appDynamicsConfigurationWarninigs;
		
	}

	public PerformanceStateSummary getNetworkEvents() {
		return networkEvents;
		
	}

	public void setNetworkEvents(PerformanceStateSummary networkEvents) {
		this.networkEvents = networkEvents;
		
	}

	public PerformanceStateSummary getInfrastructureEvents() {
		return infrastructureEvents;
		
	}

	public void setInfrastructureEvents(PerformanceStateSummary infrastructureEvents) {
		this.infrastructureEvents = infrastructureEvents;
		
	}

	public long getErrorSnspshots() {
		return errorSnspshots;
		
	}

	public void setErrorSnspshots(long errorSnspshots) {
		this.errorSnspshots = errorSnspshots;
		
	}

	public long getSlowSnspshots() {
		return slowSnspshots;
		
	}

	public void setSlowSnspshots(long slowSnspshots) {
		this.slowSnspshots = slowSnspshots;
		
	}

	public PerformanceStateSummary getAnomalies() {
		return anomalies;
		
	}

	public void setAnomalies(PerformanceStateSummary anomalies) {
		this.anomalies = anomalies;
		
	}

	@Override
    public int hashCode()
    {
		// Uses the 17/37 accumulation scheme over every field that equals compares. The long
		// counts are cast to int, keeping only the low 32 bits, so 4294967297 and 1 contribute the
		// same value; equals still tells them apart.
		int result = 17;
		result = 37 * result + policyViolationEventCounts.hashCode();
		result = 37 * result + codeProblems.hashCode();
		result = 37 * result + applicationChanges.hashCode();
		result = 37 * result + appDynamicsInternalDiagnostics.hashCode();
		result = 37 * result + appDynamicsConfigurationWarninigs.hashCode();
		result = 37 * result + customEvents.hashCode();
		result = 37 * result + discoveryEvents.hashCode();
		result = 37 * result + infrastructureEvents.hashCode();
		result = 37 * result + networkEvents.hashCode();
		result = 37 * result + errorEvents.hashCode();
		result = 37 * result + (int) errorSnspshots;
		result = 37 * result + (int) slowSnspshots;
		result = 37 * result + anomalies.hashCode();
		
		return result;
    }
    
    @Override
    public boolean equals(Object object)
    {
            // Comparing getClass rather than using instanceof means a subclass instance is never
            // equal to a plain EventCounts, which keeps equals symmetric.
            if (object == null || !(getClass() == object.getClass()))
            {
                    return false;
            }
            else
            {
            	EventCounts other = (EventCounts) object;
            	// Compares field by field: summaries through their own equals, snapshot counts
            	// with ==. The first mismatch short-circuits the rest.
            	return policyViolationEventCounts.equals(other.getPolicyViolationEventCounts()) &&
    	           codeProblems.equals(other.getCodeProblems()) &&
    	           applicationChanges.equals(other.getApplicationChanges()) &&
    	           appDynamicsInternalDiagnostics.equals(other.getAppDynamicsInternalDiagnostics()) &&
    	           appDynamicsConfigurationWarninigs.equals(other.getAppDynamicsConfigurationWarninigs()) &&
    	           customEvents.equals(other.getCustomEvents()) &&
    	           discoveryEvents.equals(other.getDiscoveryEvents()) &&
    	           infrastructureEvents.equals(other.getInfrastructureEvents()) &&
    	           networkEvents.equals(other.getNetworkEvents()) &&
    	           errorEvents.equals(other.getErrorEvents()) &&
    	           errorSnspshots == other.getErrorSnspshots() &&
    	           slowSnspshots == other.getSlowSnspshots() &&
    	           anomalies.equals(other.getAnomalies());
            }
    }
    
	@Override
    public String toString() {
    	// The platform line separator is used, so the text ends lines with \n on some systems and
    	// \r\n on others.
    	String newline = System.getProperty("line.separator");
		StringBuilder ret = new StringBuilder();

		// %3s left-pads to at least three characters, so a value rendering as "7" appears as "
		// 7"; longer renderings are left unchanged.
		ret.append(String.format("policyViolationEventCounts = %3s" + newline, policyViolationEventCounts.toString()));
		ret.append(String.format("codeProblems = %3s" + newline, codeProblems.toString()));
		ret.append(String.format("applicationChanges = %3s" + newline, applicationChanges.toString()));
		ret.append(String.format("appDynamicsInternalDiagnostics = %3s" + newline, appDynamicsInternalDiagnostics.toString()));
		ret.append(String.format("appDynamicsConfigurationWarninigs = %3s" + newline, appDynamicsConfigurationWarninigs.toString()));
		ret.append(String.format("customEvents = %3s" + newline, customEvents.toString()));
		ret.append(String.format("infrastructureEvents = %3s" + newline, infrastructureEvents.toString()));
		ret.append(String.format("networkEvents = %3s" + newline, networkEvents.toString()));
		ret.append(String.format("errorEvents = %3s" + newline, errorEvents.toString()));
		ret.append(String.format("errorSnspshots = %3s" + newline, Long.toString(errorSnspshots)));
		ret.append(String.format("slowSnspshots = %3s" + newline, Long.toString(slowSnspshots)));

		return ret.toString();
    }

	/**
	 * Adds value to the summary selected by eventTypeCategory, in the performance state mapped
	 * from severity. Category matching is exact and case-sensitive, and a null category makes the
	 * string switch throw NullPointerException.
	 */
	public void increment(String eventTypeCategory, String severity, int value) throws EventCategoryNotFoundException {
		switch (eventTypeCategory)
	    {
			case "TOTAL_POLICY_VIOLATIONS" :
				// For policy-violation categories, INFO severity is dropped entirely, so value is
				// discarded rather than counted anywhere.
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					// A direct total entry updates only the total summary, with no per-kind
					// summary touched.
					getPolicyViolationEventCounts().getTotalPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			case "OVERALL_POLICY_VIOLATIONS" :
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					// Each per-kind violation also adds to the total. For example,
					// NODE_POLICY_VIOLATIONS with value 3 and BACKEND_POLICY_VIOLATIONS with value
					// 2 raise the total by 5 in their mapped states.
					getPolicyViolationEventCounts().getOverallApplicationPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
					getPolicyViolationEventCounts().getTotalPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			case "BUSINESS_TRANSACTION_POLICY_VIOLATIONS" :
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					getPolicyViolationEventCounts().getBusinessTransactionPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
					getPolicyViolationEventCounts().getTotalPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			case "NODE_POLICY_VIOLATIONS" :
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					getPolicyViolationEventCounts().getNodePolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
					getPolicyViolationEventCounts().getTotalPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			case "ERROR_POLICY_VIOLATIONS" :
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					getPolicyViolationEventCounts().getErrorPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
					getPolicyViolationEventCounts().getTotalPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			case "BACKEND_POLICY_VIOLATIONS" :
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					getPolicyViolationEventCounts().getBackendPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
					getPolicyViolationEventCounts().getTotalPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			case "DB_SERVER_POLICY_VIOLATIONS" :
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					getPolicyViolationEventCounts().getDbServerPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
					getPolicyViolationEventCounts().getTotalPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			case "INFORMATION_POINT_POLICY_VIOLATIONS" :
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					getPolicyViolationEventCounts().getInformationPointPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
					getPolicyViolationEventCounts().getTotalPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			case "MOBILE_APPLICATION_POLICY_VIOLATIONS" :
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					getPolicyViolationEventCounts().getMobileApplicationPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
					getPolicyViolationEventCounts().getTotalPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			case "CUSTOM_POLICY_VIOLATIONS" :
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					getPolicyViolationEventCounts().getCustomPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
					getPolicyViolationEventCounts().getTotalPolicyViolations().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			// Unlike the violation and anomaly categories, error events and the categories below
			// count every severity, INFO included.
			case "ERROR_EVENTS" :
				getErrorEvents().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				break;
			case "TOTAL_ANOMALIES" :
				// Anomalies, like policy violations, ignore INFO severity.
				if (!severity.equals(NotificationSeverity.INFO.name())) {
					getAnomalies().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				}
				break;
			case "CODE_PROBLEMS" :
				getCodeProblems().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				break;
			case "APPLICATION_CHANGES" :
				getApplicationChanges().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				break;
			case "INTERNAL_DIAGNOSTICS" :
				getAppDynamicsInternalDiagnostics().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				break;
			case "CONFIGURATION_WARNINGS" :
				getAppDynamicsConfigurationWarninigs().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				break;
			case "INFRASTRUCTURE_EVENTS" :
				getInfrastructureEvents().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				break;
			case "CUSTOM_EVENTS" :
				getCustomEvents().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				break;
			case "DISCOVERY_EVENTS" :
				getDiscoveryEvents().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				break;
			case "NETWORK_EVENTS" :
				getNetworkEvents().increment(PerformanceState.severityPerformanceStateMap.get(severity), value);
				break;
			// Any category without a case ends here, so callers must handle
			// EventCategoryNotFoundException for unrecognised strings.
			default:
				throw new EventCategoryNotFoundException("EventTypeCategory [ " + eventTypeCategory + "] not found.");
	    }
	}
}
