/*
 * Holds six arrays of percentile names, one for each page-timing measure: response, first byte,
 * page ready, start render, visually complete and time to fully load. An instance can be built
 * empty and filled through setters, or filled all at once through the six-argument constructor.
 * Arrays are stored and returned by reference, never copied, and any of them stays null until it
 * is set.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMConfiguredPercentileNames {

	private String[] responseTimePercentileNames;
	/**
	 * This field and pageReadyTimePercentileName are named in the singular but are still arrays.
	 * The accessor names follow the field names, so callers see singular property names for these
	 * two.
	 */
	private String[] firstByteTimePercentileName;
	private String[] pageReadyTimePercentileName;
	private String[] startRenderTimePercentileNames;
	private String[] visuallyCompleteTimePercentileNames;
	private String[] timeToFullyLoadTimePercentileNames;

	
	
	/**
	 * Leaves all six arrays null.
	 */
	public EUMConfiguredPercentileNames() {
	}

	/**
	 * Arguments are matched by position, not by name. The last three parameters are called
	 * ...MetricNames but are stored in the ...PercentileNames fields, so callers must pass them in
	 * the order response, first byte, page ready, start render, visually complete, fully load.
	 */
	public EUMConfiguredPercentileNames(String[] responseTimePercentileNames,
			String[] firstByteTimePercentileName,
			String[] pageReadyTimePercentileName,
			String[] startRenderTimeMetricNames,
			String[] visuallyCompleteTimeMetricNames,
			String[] timeToFullyLoadTimeMetricNames) {
		this.responseTimePercentileNames = responseTimePercentileNames;
		this.firstByteTimePercentileName = firstByteTimePercentileName;
		this.pageReadyTimePercentileName = pageReadyTimePercentileName;
		this.startRenderTimePercentileNames = startRenderTimeMetricNames;
		this.visuallyCompleteTimePercentileNames = visuallyCompleteTimeMetricNames;
		this.timeToFullyLoadTimePercentileNames = timeToFullyLoadTimeMetricNames;
	}
	
	public String[] getResponseTimePercentileNames() {
		return responseTimePercentileNames;
	}

	public void setResponseTimePercentileNames(
			String[] responseTimePercentileNames) {
		this.responseTimePercentileNames = responseTimePercentileNames;
	}

	public String[] getFirstByteTimePercentileName() {
		return firstByteTimePercentileName;
	}

	public void setFirstByteTimePercentileName(
			String[] firstByteTimePercentileName) {
		this.firstByteTimePercentileName = firstByteTimePercentileName;
	}

	public String[] getPageReadyTimePercentileName() {
		return pageReadyTimePercentileName;
	}

	public void setPageReadyTimePercentileName(
			String[] pageReadyTimePercentileName) {
		this.pageReadyTimePercentileName = pageReadyTimePercentileName;
	}

	public String[] getStartRenderTimePercentileNames() {
		return startRenderTimePercentileNames;
	}

	public void setStartRenderTimePercentileNames(
			String[] startRenderTimePercentileNames) {
		this.startRenderTimePercentileNames = startRenderTimePercentileNames;
	}

	public String[] getVisuallyCompleteTimePercentileNames() {
		return visuallyCompleteTimePercentileNames;
	}

	public void setVisuallyCompleteTimePercentileNames(
			String[] visuallyCompleteTimePercentileNames) {
		this.visuallyCompleteTimePercentileNames = visuallyCompleteTimePercentileNames;
	}

	public String[] getTimeToFullyLoadTimePercentileNames() {
		return timeToFullyLoadTimePercentileNames;
	}

	public void setTimeToFullyLoadTimePercentileNames(
			String[] timeToFullyLoadTimePercentileNames) {
		this.timeToFullyLoadTimePercentileNames = timeToFullyLoadTimePercentileNames;
	}

}
