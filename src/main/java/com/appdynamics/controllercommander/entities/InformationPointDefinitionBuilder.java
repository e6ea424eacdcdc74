package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class is used to build a {@link AgentSpecificInfoPointGathererConfig} object.
 *  An information point allows you to monitor execution of a specific java method.
 * The information monitored include:
 * 	By default the following metrics are collected: Average response time (ms), Number of Calls, Calls per minute.
 *	In transaction snapshots, invocation data of each execution is captured and displayed as an information point node.
 */

public class InformationPointDefinitionBuilder {

	private AgentSpecificInfoPointGathererConfig config;
	List<MethodInvocationDataMatchCondition> conditions;
	List<InfoPointMetricDefinition> metricDefinitions;
	
	public InformationPointDefinitionBuilder(String informationPointName, 
                                                POJOMatchType pojoMatchType,
		                                        String className,
		                                        String methodName) {

		// Conditions and metrics are collected in lists here and copied into the config only by
		// build().
		this.conditions = new ArrayList<MethodInvocationDataMatchCondition>();
		this.metricDefinitions = new ArrayList<InfoPointMetricDefinition>();

		this.config = new AgentSpecificInfoPointGathererConfig();
		config.setName(informationPointName);
		// The match type, class and method form the method definition that every later call refers
		// to.
		POJOMethodDefinition definition = new POJOMethodDefinition(pojoMatchType, className, methodName);
		config.setMethodDefinition(definition);
	}
	
	/**
	 * 
	 * Method parameters types as Strings
	 */
	public InformationPointDefinitionBuilder addMethodParameters(String... methodParameters) {
		// This goes straight into the constructor's method definition rather than waiting for
		// build(). The types are passed as one array per call.
		this.config.getMethodDefinition().setMethodParameterTypes(methodParameters);
		return this;
	}
	
	public InformationPointDefinitionBuilder addMatchCondition(MethodInvocationDataGathererConfig dataGathererConfig, 
			StringMatchType stringMatchType, 
			String matchPattern) {

		// Each call appends one condition that pairs a data gatherer with a string match.
		// Conditions with the same pattern are all kept.
		MethodInvocationDataMatchCondition dataMatchCondition = new MethodInvocationDataMatchCondition();
		StringMatch stringMatch = new StringMatch(stringMatchType, matchPattern);
		dataMatchCondition.setMatch(stringMatch);
		dataMatchCondition.setMethodDataGathererConfig(dataGathererConfig);
		this.conditions.add(dataMatchCondition);
		
		return this;
	}

	/**
	 * 
	 * @param metricTimeRollupType How to aggregate the metric over time (sum, average)
	 */
	public InformationPointDefinitionBuilder addMetricDefinitions(String metricName,
			MethodInvocationDataGathererConfig dataGathererConfig,
			MetricTimeRollupType metricTimeRollupType) {

		// Each call appends one metric definition. Adding a second metric with the same name keeps
		// both.
		InfoPointMetricDefinition infoPointMetricDefinition = new InfoPointMetricDefinition();
		infoPointMetricDefinition.setMethodDataGathererConfig(dataGathererConfig);
		infoPointMetricDefinition.setName(metricName);
		infoPointMetricDefinition.setMetricTimeRollupType(metricTimeRollupType);
		this.metricDefinitions.add(infoPointMetricDefinition);
		
		return this;
	}
	
	public AgentSpecificInfoPointGathererConfig build() {

		// An empty list skips its setter, so an information point with no conditions or metrics
		// keeps the config's initial values for them. build() returns the same config object every
		// time.
		if (this.conditions.size() > 0) {
			this.config.getMethodDefinition()
					.setMatchConditions(this.conditions.toArray(new MethodInvocationDataMatchCondition[this.conditions.size()]));
		}
		
		if (this.metricDefinitions.size() > 0) {
			this.config.setMetricDefinitions(this.metricDefinitions.toArray(new InfoPointMetricDefinition[this.metricDefinitions.size()]));
		}

		return this.config;
	}
}
