/*
 * Turns one federated component call's performance stats into a UI-facing pair: a
 * FederatedComponentEntry holding the component's id, name and copied metric values, plus the
 * original PerformanceStats object. All the work happens in the constructor, which builds the
 * entry and then fills its numbers through setPerformanceData. The setters afterwards only swap
 * references and recompute nothing.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedComponentCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedComponentCallPerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

@UiCodeGen
@TSCodeGen(exclude=true)
public class FederatedComponentCallStats {
	
	private FederatedComponentEntry federatedComponentEntry;
	private PerformanceStats performanceStats;
	
	/**
	 * Requires stats, its call path and its stats object to be non-null, since each is
	 * dereferenced. The id comes from the component id's entity definition rather than from the
	 * call path itself.
	 */
	public FederatedComponentCallStats(FederatedComponentCallPerformanceStats stats) {
		FederatedComponentCall callPath = stats.getCallPath();
		federatedComponentEntry = new FederatedComponentEntry();
		federatedComponentEntry.setId(callPath.getFederatedComponentId().getEntityDefinition().getEntityId());
		federatedComponentEntry.setName(callPath.getFederatedComponentName());
		this.performanceStats = stats.getStats();
		setPerformanceData(federatedComponentEntry,performanceStats);
	}
	
	public FederatedComponentEntry getFederatedComponentEntry() {
		return federatedComponentEntry;
	}
	public void setFederatedComponentEntry( FederatedComponentEntry componentListEntry) {
		this.federatedComponentEntry = componentListEntry;
	}
	public PerformanceStats getPerformanceStats() {
		return performanceStats;
	}
	/**
	 * Replacing the stats here does not refresh the values already copied into the entry.
	 */
	public void setPerformanceStats(PerformanceStats performanceStats) {
		this.performanceStats = performanceStats;
	}
	
	/**
	 * Copies the value of each metric that is present. An absent metric leaves the entry's float
	 * at its default 0, except end-to-end latency and response max/min, which get -1 so a caller
	 * can tell missing from zero.
	 */
	private void setPerformanceData(FederatedComponentEntry federatedComponentEntry2, PerformanceStats performanceStats2) {
    	 
		 if(performanceStats2.getCallsPerMinute() != null) {
        	 federatedComponentEntry2.setCallsPerMinute(performanceStats2.getCallsPerMinute().getValue());
         }		 
		 
		 if(performanceStats2.getAverageResponseTime() != null) {
        	 federatedComponentEntry2.setAverageResponseTime(performanceStats2.getAverageResponseTime().getValue());
         }
		 		 
		 if(performanceStats2.getEndToEndLatencyTime() != null) {
			 federatedComponentEntry2.setEndToEndLatencyTime(performanceStats2.getEndToEndLatencyTime().getValue());
		 } else {
			 federatedComponentEntry2.setEndToEndLatencyTime(-1f);
		 }
		 
		 if(performanceStats2.getErrorsPerMinute() != null) {
        	 federatedComponentEntry2.setErrorsPerMinute(performanceStats2.getErrorsPerMinute().getValue());
         }
		 if(performanceStats2.getNumberOfCalls() != null) {
        	 federatedComponentEntry2.setNumberOfCalls(performanceStats2.getNumberOfCalls().getValue());
         }
		 
		 if(performanceStats2.getNumberOfErrors() != null) {
        	 federatedComponentEntry2.setNumberOfErrors(performanceStats2.getNumberOfErrors().getValue());
         }		 
		 // Set to true whenever this runs, even if every metric above was null.
		 federatedComponentEntry2.setIsPerformanceDataAvailable(true);
		 
		 // Max and min come from the average response time's metric value. For example, if that
		 // metric value is null, both become -1.
		 if(performanceStats2.getAverageResponseTime() != null && performanceStats2.getAverageResponseTime().getMetricValue() != null) {
			 federatedComponentEntry2.setResponseMaxTime(performanceStats2.getAverageResponseTime().getMetricValue().getMax());
			 federatedComponentEntry2.setResponseMinTime(performanceStats2.getAverageResponseTime().getMetricValue().getMin());
		 } else {
			 federatedComponentEntry2.setResponseMaxTime(-1);
			 federatedComponentEntry2.setResponseMinTime(-1);
		 }
	 }
}
