/*
 * Describes which infrastructure entities a policy applies to, through a match type and, for the
 * NODES type, a NodeMatchCriteria, and turns that choice into a cache key string. The constructor
 * stamps the instance with its match-criteria kind in the base class, and getCacheKey joins the
 * node criteria key, the type and the base class suffix in that fixed order.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;

@UiCodeGen
@TSCodeGen(exclude = true)
public class InfrastructureAffectedEntityMatchCriteria extends APolicyAffectedEntityMatchCriteria {
    private InfrastructureAffectedEntityMatchCriteriaType type;
    private NodeMatchCriteria nodeMatchCriteria;

    public InfrastructureAffectedEntityMatchCriteriaType getType() {
        return type;
    }

    public void setType(InfrastructureAffectedEntityMatchCriteriaType type) {
        this.type = type;
    }

    public NodeMatchCriteria getNodeMatchCriteria() {
        return nodeMatchCriteria;
    }

    public void setNodeMatchCriteria(NodeMatchCriteria nodeMatchCriteria) {
        this.nodeMatchCriteria = nodeMatchCriteria;
    }

    public InfrastructureAffectedEntityMatchCriteria() {
        this.setAemcType(APolicyAffectedEntityMatchCriteriaType.INFRASTRUCTURE_AFFECTED_EMC);
    }

    /**
     * Ignored by Jackson, so the derived key is not written out as a JSON property.
     */
    @JsonIgnore
    @Override
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("iaemctype:");
        // Node criteria enter the key only for the NODES type; with any other type a stored
        // nodeMatchCriteria is left out, so such objects share a key.
        if (type == InfrastructureAffectedEntityMatchCriteriaType.NODES && nodeMatchCriteria != null) {
            cacheKey.append(nodeMatchCriteria.getCacheKey()).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // A null type is appended as the text "null".
        cacheKey.append("mct:").append(type);
        cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER).append(super.getCacheKeySuffix());
        return cacheKey.toString();
    }
}
