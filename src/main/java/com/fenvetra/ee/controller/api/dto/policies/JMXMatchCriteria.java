/*
 * Builds a cache key for a JMX instance selection from whichever field the type makes active, then
 * the type. The SPECIFIC type uses the id array and the CUSTOM type uses the name match; any other
 * type keys on the type alone.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.JMXMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

/**
 * Selects JMX instance names, by id or by name match.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class JMXMatchCriteria extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private JMXMatchCriteriaType type;
    private long[] jmxInstanceNameIds;
    private StringMatch jmxNameMatchCriteria;

    public JMXMatchCriteriaType getType() {
        return type;
    }

    public void setType(JMXMatchCriteriaType type) {
        this.type = type;
    }

    public long[] getJmxInstanceNameIds() {
        return jmxInstanceNameIds;
    }

    public void setJmxInstanceNameIds(long[] jmxInstanceNameIds) {
        this.jmxInstanceNameIds = jmxInstanceNameIds;
    }

    public StringMatch getJmxNameMatchCriteria() {
        return jmxNameMatchCriteria;
    }

    public void setJmxNameMatchCriteria(StringMatch jmxNameMatchCriteria) {
        this.jmxNameMatchCriteria = jmxNameMatchCriteria;
    }

    @JsonIgnore
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("jmxmc:");
        // For ids {4, 7} and type SPECIFIC the key is "jmxmc:jmxIds:[4, 7],type:SPECIFIC"; an
        // empty array still yields "jmxIds:[],".
        if (type == JMXMatchCriteriaType.SPECIFIC && jmxInstanceNameIds != null) {
            cacheKey.append("jmxIds:").append(Arrays.toString(jmxInstanceNameIds)).append(",");
        }
        if (type == JMXMatchCriteriaType.CUSTOM && jmxNameMatchCriteria != null) {
            // The StringMatch is written through its own string form, so the key tells two matches
            // apart only as far as that form does.
            cacheKey.append("sm:").append(jmxNameMatchCriteria).append(",");
        }
        // A null type is written as "null".
        cacheKey.append("type:").append(type);
        return cacheKey.toString();
    }
}
