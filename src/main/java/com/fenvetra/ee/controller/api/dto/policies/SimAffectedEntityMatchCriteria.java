/*
 * Describes the machines a policy applies to by a match type and, for specific machines, a list of
 * machine instance ids, and folds them into a cache key. The constructor stamps the
 * SIM_AFFECTED_EMC kind; getCacheKey writes the ids, then the type, then the base suffix.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.SimAffectedEntityMatchCriteriaType;

import java.util.Arrays;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SimAffectedEntityMatchCriteria extends APolicyAffectedEntityMatchCriteria {
    private SimAffectedEntityMatchCriteriaType type;
    private long[] machineInstanceIds;

    public SimAffectedEntityMatchCriteriaType getType() {
        return type;
    }

    public void setType(SimAffectedEntityMatchCriteriaType type) {
        this.type = type;
    }

    public long[] getMachineInstanceIds() {
        return machineInstanceIds;
    }

    public void setMachineInstanceIds(long[] machineInstanceIds) {
        this.machineInstanceIds = machineInstanceIds;
    }

    public SimAffectedEntityMatchCriteria() {
        this.setAemcType(APolicyAffectedEntityMatchCriteriaType.SIM_AFFECTED_EMC);
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("simaemctype:");
        // Ids count only for SPECIFIC_MACHINES and only when non-empty; ids {5} write
        // "machineIds:[5]", while null and empty arrays both leave the section out.
        if (type == SimAffectedEntityMatchCriteriaType.SPECIFIC_MACHINES && machineInstanceIds != null && machineInstanceIds.length > 0) {
            cacheKey.append("machineIds:").append(Arrays.toString(machineInstanceIds)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        cacheKey.append("mct:").append(type);
        cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER).append(super.getCacheKeySuffix());
        return cacheKey.toString();
    }
}
