/*
 * Picks tiers by a match type, a list of tier ids and a name match, and builds a cache key from
 * them.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.ComponentMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

/**
 * Selects the tiers a policy applies to.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ComponentMatchCriteria extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private ComponentMatchCriteriaType type;
    /**
     * A primitive array stored by reference; an empty array and null give the same key.
     */
    private long[] componentIds;
    private StringMatch componentNameMatchCriteria;

    public ComponentMatchCriteriaType getType() {
        return type;
    }

    public void setType(ComponentMatchCriteriaType type) {
        this.type = type;
    }

    public long[] getComponentIds() {
        return componentIds;
    }

    public void setComponentIds(long[] componentIds) {
        this.componentIds = componentIds;
    }

    public StringMatch getComponentNameMatchCriteria() {
        return componentNameMatchCriteria;
    }

    public void setComponentNameMatchCriteria(StringMatch componentNameMatchCriteria) {
        this.componentNameMatchCriteria = componentNameMatchCriteria;
    }

    @JsonIgnore
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("cmc:");
        // Unlike the affected entity criteria classes, ids and the name match both enter the key
        // under any type, each only when present and each followed by a comma.
        if (componentIds != null && componentIds.length > 0) {
            cacheKey.append("tierIds:").append(Arrays.toString(componentIds)).append(",");
        }
        if (componentNameMatchCriteria != null) {
            cacheKey.append("sm:").append(componentNameMatchCriteria).append(",");
        }
        // For example, ids 4 and 9, no name match and a null type give "cmc:tierIds:[4,
        // 9],type:null". This key carries no superclass suffix.
        cacheKey.append("type:").append(type);
        return cacheKey.toString();
    }
}
