/*
 * Carries the parameters a client posts to OverflowTrafficUiService.getEventDetails as a JSON
 * body: a time range, a component id and two position fields. It has no logic, so unset numeric
 * fields stay 0 and the time range stays null.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

/**
 * Holds request parameter for 
 * calling the {@link com.appdynamics.ui.api.apm.bt.OverflowTrafficUiService}
 */
@UiCodeGen
@TSCodeGen(exclude=true)
public class OverflowTrafficRequest
{
	private TimeRangeSpecifier timeRangeSpecifier;
	private long componentId;
	/**
	 * endEventId and currentFetchedEventCount mirror fields of the same name in
	 * OverflowTrafficResult, so a client can send back the values an earlier result returned.
	 */
	private long endEventId;
	private int currentFetchedEventCount;

	public TimeRangeSpecifier getTimeRangeSpecifier() {
		return timeRangeSpecifier;
	}
	public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
		this.timeRangeSpecifier = timeRangeSpecifier;
	}
	public long getComponentId() {
		return componentId;
	}
	public void setComponentId(long componentId) {
		this.componentId = componentId;
	}
	public long getEndEventId() {
		return endEventId;
	}
	public void setEndEventId(long endEventId) {
		this.endEventId = endEventId;
	}
	
	public int getCurrentFetchedEventCount() {
		return currentFetchedEventCount;
	}
	public void setCurrentFetchedEventCount(int currentFetchedEventCount) {
		this.currentFetchedEventCount = currentFetchedEventCount;
	}

}
