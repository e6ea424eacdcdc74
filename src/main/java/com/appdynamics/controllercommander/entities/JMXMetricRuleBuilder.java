/*
 * Builds a JMXMetricRule whose MBean query pairs a domain with an object-name pattern and whose
 * attribute definitions map MBean attributes to metric names and rollup types. The constructor
 * sets every rule field and records the first attribute definition. setAttribute appends more
 * definitions, and build copies the list into the rule's array.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.jmx.JMXAttributeDefinition;
import com.fenvetra.ee.controller.api.dto.jmx.JMXMetricRule;
import com.fenvetra.ee.controller.api.dto.jmx.MBeanQuery;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

public class JMXMetricRuleBuilder {

	private JMXMetricRule jmxMetricRule = new JMXMetricRule();
	/**
	 * Attribute definitions in call order; it already holds one entry when the constructor
	 * returns.
	 */
	private List<JMXAttributeDefinition> attributeList = new ArrayList<JMXAttributeDefinition>();

	public JMXMetricRuleBuilder(String ruleName, long jmxCollectionId, String metricPath, boolean isEnabled, boolean exclude, String domain, String objectNameMatchPattern, String mBeanAttributeName, String metricName, String clusterRollupType, String metricAggregatorType, String metricTimeRollupType) throws ServerException {
		MBeanQuery mBeanQuery = new MBeanQuery();
		mBeanQuery.setDomain(domain);
		mBeanQuery.setMbeanPattern(objectNameMatchPattern);
		jmxMetricRule.setName(ruleName);
		jmxMetricRule.setJmxCollectionId(jmxCollectionId);
		jmxMetricRule.setMetricCategory(metricPath);
		jmxMetricRule.setEnabled(isEnabled);
		jmxMetricRule.setExclude(exclude);
		jmxMetricRule.setMbeanQuery(mBeanQuery);
		// The constructor's attribute arguments become the first definition, so a rule built
		// without setAttribute still has exactly one.
		setAttributeDefinition(mBeanAttributeName, metricName, clusterRollupType, metricAggregatorType, metricTimeRollupType);
	}
	
	/**
	 * Appends rather than replaces: the constructor plus two setAttribute calls gives three
	 * definitions.
	 */
	public JMXMetricRuleBuilder setAttribute(String mBeanAttributeName, String metricName, String clusterRollupType, String metricAggregatorType, String metricTimeRollupType) {
		setAttributeDefinition(mBeanAttributeName, metricName, clusterRollupType, metricAggregatorType, metricTimeRollupType);
		return this;
	}

	private void setAttributeDefinition(String mBeanAttributeName, String metricName, String clusterRollupType, String metricAggregatorType, String metricTimeRollupType) {
		JMXAttributeDefinition jmxAttributeDefinition = new JMXAttributeDefinition();
		jmxAttributeDefinition.setMbeanAttributeName(mBeanAttributeName);
		jmxAttributeDefinition.setMetricName(metricName);
		jmxAttributeDefinition.setMetricClusterRollupType(clusterRollupType);
		jmxAttributeDefinition.setMetricAggregatorType(metricAggregatorType);
		jmxAttributeDefinition.setMetricTimeRollupType(metricTimeRollupType);
		attributeList.add(jmxAttributeDefinition);
	}
	
	public JMXMetricRule build() {
		// build returns the same rule object each time, refreshed with the current attribute list.
		if(attributeList.size() > 0) {
			jmxMetricRule.setAttributeDefinitions(attributeList.toArray(new JMXAttributeDefinition[attributeList.size()]));
		}
		return jmxMetricRule;
	}

}
