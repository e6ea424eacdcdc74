/*
 * Describes how one MBean attribute becomes a metric: the attribute name, a getter chain and a
 * field name for reaching a value inside it, the metric name, and the names of the metric's
 * aggregator, time rollup, cluster rollup and hole handling types. JMXMetricRule holds these in an
 * array, one per mapped attribute. Every type setting is a plain string, so nothing here checks
 * that it names a known type.
 */
package com.fenvetra.ee.controller.api.dto.jmx;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * Maps one MBean attribute (or a value reached from it through a getter chain) to a metric, with the metric's rollup, aggregation and hole handling type names.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class JMXAttributeDefinition extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private String mbeanAttributeName;
    private String metricName;
    /**
     * Kept as one unparsed string; this class neither splits the chain into getters nor checks
     * that it is well formed.
     */
    private String getterChain;
    private String fieldName;
    /**
     * The four type fields below are independent strings; a null or unknown name is stored
     * unchanged, and any checking happens outside this class.
     */
    private String metricAggregatorType;
    private String metricTimeRollupType;
    private String metricClusterRollupType;
    private String metricHoleHandlingType;

    public String getMbeanAttributeName() {
        return mbeanAttributeName;
    }

    public void setMbeanAttributeName(String mbeanAttributeName) {
        this.mbeanAttributeName = mbeanAttributeName;
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public String getGetterChain() {
        return getterChain;
    }

    public void setGetterChain(String getterChain) {
        this.getterChain = getterChain;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getMetricAggregatorType() {
        return metricAggregatorType;
    }

    public void setMetricAggregatorType(String metricAggregatorType) {
        this.metricAggregatorType = metricAggregatorType;
    }

    public String getMetricTimeRollupType() {
        return metricTimeRollupType;
    }

    public void setMetricTimeRollupType(String metricTimeRollupType) {
        this.metricTimeRollupType = metricTimeRollupType;
    }

    public String getMetricClusterRollupType() {
        return metricClusterRollupType;
    }

    public void setMetricClusterRollupType(String metricClusterRollupType) {
        this.metricClusterRollupType = metricClusterRollupType;
    }

    public String getMetricHoleHandlingType() {
        return metricHoleHandlingType;
    }

    public void setMetricHoleHandlingType(String metricHoleHandlingType) {
        this.metricHoleHandlingType = metricHoleHandlingType;
    }
}
