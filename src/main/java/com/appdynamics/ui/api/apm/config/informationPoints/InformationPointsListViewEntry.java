/*
 * One row of the information point list, built from a gatherer config and then optionally filled
 * with performance numbers. The constructor copies id, name and agent type from the config;
 * setPerformanceSummaryData later overwrites the -1 placeholders with measured values. compareTo
 * orders rows by numberOfCalls, highest first, so sorting a list puts the most-called points at
 * the top.
 */
package com.appdynamics.ui.api.apm.config.informationPoints;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.InfoPointObjectPerformanceSummary;

@UiCodeGen

@TSCodeGen(exclude = true)
public class InformationPointsListViewEntry implements Comparable<InformationPointsListViewEntry> {
	public long id;
	public String name;
	public AgentType agentType;
	/**
	 * -1 marks a value that setPerformanceSummaryData has not filled yet; the other float metrics
	 * below use the same marker.
	 */
	public float averageResponseTime = -1;
	public float callsPerMinute = -1;
	public float errorsPerMinute = -1;
	public float numberOfErrors = -1;
	public float numberOfCalls = -1;
	public int numberOfCustomMetricValues = 0;
	public float endToEndLatencyTime = -1;
	public AgentSpecificInfoPointGathererConfig infoPointGathererConfig;

	/**
	 * The config must not be null, since its getters are called at once.
	 */
	public InformationPointsListViewEntry(AgentSpecificInfoPointGathererConfig infoPointGathererConfig) {
		this.id = infoPointGathererConfig.getId();
		this.name = infoPointGathererConfig.getName();
		this.agentType = infoPointGathererConfig.getAgentType();
		this.infoPointGathererConfig = infoPointGathererConfig;
	}

	/**
	 * The summary, its default stats, each of the first five metric values and the custom metric
	 * array must not be null; only end-to-end latency may be missing, in which case it keeps -1.
	 */
	public void setPerformanceSummaryData(InfoPointObjectPerformanceSummary infoPointPerformanceSummaries) {
		this.averageResponseTime = infoPointPerformanceSummaries.getDefaultMetricsStats().getAverageResponseTime().getValue();
		this.callsPerMinute = infoPointPerformanceSummaries.getDefaultMetricsStats().getCallsPerMinute().getValue();
		this.errorsPerMinute = infoPointPerformanceSummaries.getDefaultMetricsStats().getErrorsPerMinute().getValue();
		this.numberOfErrors = infoPointPerformanceSummaries.getDefaultMetricsStats().getNumberOfErrors().getValue();
		this.numberOfCalls = infoPointPerformanceSummaries.getDefaultMetricsStats().getNumberOfCalls().getValue();
		this.numberOfCustomMetricValues = infoPointPerformanceSummaries.getCustomMetricValues().length;
		if(infoPointPerformanceSummaries.getDefaultMetricsStats().getEndToEndLatencyTime() != null)
		{
			this.endToEndLatencyTime = infoPointPerformanceSummaries.getDefaultMetricsStats().getEndToEndLatencyTime().getValue();
		}
	}

	/**
	 * Sorts in descending order of numberOfCalls: 10 calls against 3 returns -1, so the 10-call
	 * row comes first. Equal counts give 0, and rows never given summary data (-1) sort after any
	 * row with real counts.
	 */
	@Override
	public int compareTo(InformationPointsListViewEntry infoPointsListViewEntry) {
		if (this.numberOfCalls == infoPointsListViewEntry.numberOfCalls) {
			return 0;
		} else if (this.numberOfCalls < infoPointsListViewEntry.numberOfCalls) {
			return 1;
		} else {
			return -1;
		}
	}
}
