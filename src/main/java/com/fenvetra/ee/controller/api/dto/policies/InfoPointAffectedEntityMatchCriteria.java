/*
 * Selects the information points a policy applies to, by specific ids or a name match, optionally
 * narrowed by agent types. It builds a cache key text from the parts in force plus the superclass
 * suffix.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.InfoPointAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

@UiCodeGen
@TSCodeGen(exclude = true)
public class InfoPointAffectedEntityMatchCriteria extends APolicyAffectedEntityMatchCriteria {
    private InfoPointAffectedEntityMatchCriteriaType matchCriteriaType;
    private long[] infoPointIds;
    private StringMatch nameMatchCriteria;
    /**
     * The only list that enters the key under every match type, once it is non-empty.
     */
    private String[] agentTypes;

    public InfoPointAffectedEntityMatchCriteriaType getMatchCriteriaType() {
        return matchCriteriaType;
    }

    public void setMatchCriteriaType(InfoPointAffectedEntityMatchCriteriaType matchCriteriaType) {
        this.matchCriteriaType = matchCriteriaType;
    }

    public long[] getInfoPointIds() {
        return infoPointIds;
    }

    public void setInfoPointIds(long[] infoPointIds) {
        this.infoPointIds = infoPointIds;
    }

    public StringMatch getNameMatchCriteria() {
        return nameMatchCriteria;
    }

    public void setNameMatchCriteria(StringMatch nameMatchCriteria) {
        this.nameMatchCriteria = nameMatchCriteria;
    }

    public String[] getAgentTypes() {
        return agentTypes;
    }

    public void setAgentTypes(String[] agentTypes) {
        this.agentTypes = agentTypes;
    }

    /**
     * Sets INFOPOINT_AFFECTED_EMC as the criteria kind at construction.
     */
    public InfoPointAffectedEntityMatchCriteria() {
        this.setAemcType(APolicyAffectedEntityMatchCriteriaType.INFOPOINT_AFFECTED_EMC);
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("ipaemctype:");
        // Ids count only under SPECIFIC_INFO_POINTS and the name match only under NAME_MATCH.
        // Switching the type drops the other part from the key without clearing the field.
        if (matchCriteriaType == InfoPointAffectedEntityMatchCriteriaType.SPECIFIC_INFO_POINTS && infoPointIds != null && infoPointIds.length > 0) {
            cacheKey.append("ipIds:").append(Arrays.toString(infoPointIds)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        if (matchCriteriaType == InfoPointAffectedEntityMatchCriteriaType.NAME_MATCH && nameMatchCriteria != null) {
            cacheKey.append(CACHE_KEY_STRING_MATCH_PREFIX).append(nameMatchCriteria).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // Agent types take an inherited prefix constant rather than a literal like the other
        // parts.
        if (agentTypes != null && agentTypes.length > 0) {
            cacheKey.append(CACHE_KEY_AGENT_TYPES_OBJECT_PREFIX).append(Arrays.toString(agentTypes)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // For example, NAME_MATCH with agent types A and B and no name match gives ipaemctype:,
        // the agent prefix with [A, B] and a delimiter, then mct:NAME_MATCH, a delimiter and the
        // suffix.
        cacheKey.append("mct:").append(matchCriteriaType);
        cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER).append(super.getCacheKeySuffix());
        return cacheKey.toString();
    }
}
