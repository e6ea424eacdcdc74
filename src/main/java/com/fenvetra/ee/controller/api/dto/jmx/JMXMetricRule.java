/*
 * Describes one JMX metric rule: the MBeans it selects, through a domain, a bean name and an
 * MBeanQuery; how their attributes map to metrics, through an array of JMXAttributeDefinition; and
 * where the metrics go, through a metric path and category. Each rule records the ids of its
 * application and of its rule collection, whether it is enabled, whether it excludes, and a
 * last-updated time. Every property is a plain field behind unchecked accessors.
 */
package com.fenvetra.ee.controller.api.dto.jmx;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * A rule turning the attributes of the MBeans matched by a query into metrics, under a metric path and category. Excluding rules remove what other rules matched.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class JMXMetricRule extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Both ids are primitive longs, so an unset id reads as 0 rather than null, and a reader
     * cannot tell an unset id from an id of 0.
     */
    private long applicationId;
    private long jmxCollectionId;
    /**
     * Both flags default to false, so a freshly built rule is disabled and not excluding until
     * set.
     */
    private boolean enabled;
    private boolean exclude;
    private String domain;
    private String beanName;
    private String metricPath;
    private String metricCategory;
    private String instanceName;
    private String instanceIdentifier;
    /**
     * The getter returns this same query instance, so changes made through it alter this rule.
     */
    private MBeanQuery mbeanQuery;
    /**
     * Stored and returned as the same array, not a copy: editing a slot or element through
     * getAttributeDefinitions changes this rule. It is null until set.
     */
    private JMXAttributeDefinition[] attributeDefinitions;
    /**
     * Defaults to 0 until set; nothing in this class updates it when other fields change.
     */
    private long lastUpdated;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getJmxCollectionId() {
        return jmxCollectionId;
    }

    public void setJmxCollectionId(long jmxCollectionId) {
        this.jmxCollectionId = jmxCollectionId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExclude() {
        return exclude;
    }

    public void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public String getMetricPath() {
        return metricPath;
    }

    public void setMetricPath(String metricPath) {
        this.metricPath = metricPath;
    }

    public String getMetricCategory() {
        return metricCategory;
    }

    public void setMetricCategory(String metricCategory) {
        this.metricCategory = metricCategory;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getInstanceIdentifier() {
        return instanceIdentifier;
    }

    public void setInstanceIdentifier(String instanceIdentifier) {
        this.instanceIdentifier = instanceIdentifier;
    }

    public MBeanQuery getMbeanQuery() {
        return mbeanQuery;
    }

    public void setMbeanQuery(MBeanQuery mbeanQuery) {
        this.mbeanQuery = mbeanQuery;
    }

    public JMXAttributeDefinition[] getAttributeDefinitions() {
        return attributeDefinitions;
    }

    public void setAttributeDefinitions(JMXAttributeDefinition[] attributeDefinitions) {
        this.attributeDefinitions = attributeDefinitions;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
