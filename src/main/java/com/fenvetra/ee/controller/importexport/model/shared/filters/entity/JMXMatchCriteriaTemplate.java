/*
 * Match criteria for JMX entities, holding a criteria type, a metric path prefix and two nested
 * criteria, one for JMX entities and one for nodes.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.entity;

import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;

public class JMXMatchCriteriaTemplate extends EntityMatchCriteriaTemplate {

    /**
     * Serialised as a property named type, separate from the matchCriteriaType discriminator, so
     * the two do not clash.
     */
    private JMXAffectedEntityMatchCriteriaType type;
    private String metricPathPrefix;
    /**
     * Declared as the abstract base, so each nested object carries its own matchCriteriaType and
     * may be any listed subtype, including another JMX criteria.
     */
    private EntityMatchCriteriaTemplate jmxEntityMatchCriteria;
    private EntityMatchCriteriaTemplate nodeEntityMatchCriteria;

    public JMXAffectedEntityMatchCriteriaType getType() {
        return type;
    }

    public void setType(JMXAffectedEntityMatchCriteriaType type) {
        this.type = type;
    }

    public EntityMatchCriteriaTemplate getJmxEntityMatchCriteria() {
        return jmxEntityMatchCriteria;
    }

    public void setJmxEntityMatchCriteria(EntityMatchCriteriaTemplate jmxEntityMatchCriteria) {
        this.jmxEntityMatchCriteria = jmxEntityMatchCriteria;
    }

    public EntityMatchCriteriaTemplate getNodeEntityMatchCriteria() {
        return nodeEntityMatchCriteria;
    }

    public void setNodeEntityMatchCriteria(EntityMatchCriteriaTemplate nodeEntityMatchCriteria) {
        this.nodeEntityMatchCriteria = nodeEntityMatchCriteria;
    }

    public String getMetricPathPrefix() {
        return metricPathPrefix;
    }

    public void setMetricPathPrefix(String metricPathPrefix) {
        this.metricPathPrefix = metricPathPrefix;
    }
}
