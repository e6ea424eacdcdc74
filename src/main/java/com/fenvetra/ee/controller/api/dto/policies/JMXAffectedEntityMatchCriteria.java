/*
 * Describes the JMX entities a policy applies to by a match type, a metric path prefix, optional
 * node criteria and optional JMX criteria, and folds them into a cache key. The constructor stamps
 * the JMX_AFFECTED_EMC kind in the base class; getCacheKey appends the prefix, then the node key,
 * then the JMX key, then the type and the base suffix, and reordering these steps changes every
 * key.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.JMXAffectedEntityMatchCriteriaType;

@UiCodeGen
@TSCodeGen(exclude = true)
public class JMXAffectedEntityMatchCriteria extends APolicyAffectedEntityMatchCriteria {
    private JMXAffectedEntityMatchCriteriaType type;
    private String metricPathPrefix;
    private NodeMatchCriteria nodeMatchCriteria;
    private JMXMatchCriteria jmxMatchCriteria;

    public JMXAffectedEntityMatchCriteriaType getType() {
        return type;
    }

    public void setType(JMXAffectedEntityMatchCriteriaType type) {
        this.type = type;
    }

    public String getMetricPathPrefix() {
        return metricPathPrefix;
    }

    public void setMetricPathPrefix(String metricPathPrefix) {
        this.metricPathPrefix = metricPathPrefix;
    }

    public NodeMatchCriteria getNodeMatchCriteria() {
        return nodeMatchCriteria;
    }

    public void setNodeMatchCriteria(NodeMatchCriteria nodeMatchCriteria) {
        this.nodeMatchCriteria = nodeMatchCriteria;
    }

    public JMXMatchCriteria getJmxMatchCriteria() {
        return jmxMatchCriteria;
    }

    public void setJmxMatchCriteria(JMXMatchCriteria jmxMatchCriteria) {
        this.jmxMatchCriteria = jmxMatchCriteria;
    }

    public JMXAffectedEntityMatchCriteria() {
        this.setAemcType(APolicyAffectedEntityMatchCriteriaType.JMX_AFFECTED_EMC);
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("jmxaemctype:");
        // The prefix is always written, so a null prefix becomes the text "null" in the key.
        cacheKey.append(CACHE_KEY_METRIC_PATH_PREFIX_OBJECT_PREFIX).append(metricPathPrefix).append(CACHE_KEY_OBEJECT_DELIMITER);
        // Node criteria count only for the NODES type.
        if (type == JMXAffectedEntityMatchCriteriaType.NODES && nodeMatchCriteria != null) {
            cacheKey.append(nodeMatchCriteria.getCacheKey()).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // Unlike the node criteria, the JMX criteria are written whenever present, whatever the
        // type.
        if (jmxMatchCriteria != null) {
            cacheKey.append(jmxMatchCriteria.getCacheKey()).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        cacheKey.append("mct:").append(type);
        cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER).append(super.getCacheKeySuffix());
        return cacheKey.toString();
    }
}
