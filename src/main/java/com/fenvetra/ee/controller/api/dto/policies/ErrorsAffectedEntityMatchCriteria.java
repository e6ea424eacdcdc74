/*
 * Selects the errors a policy applies to, by specific error ids or a custom name match. It builds
 * cache key text from the fields the type makes relevant and closes with the superclass suffix.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.ErrorsAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ErrorsAffectedEntityMatchCriteria extends APolicyAffectedEntityMatchCriteria {
    private ErrorsAffectedEntityMatchCriteriaType type;
    private long[] errorIds;
    private StringMatch nameMatchCriteria;

    public ErrorsAffectedEntityMatchCriteriaType getType() {
        return type;
    }

    public void setType(ErrorsAffectedEntityMatchCriteriaType type) {
        this.type = type;
    }

    public long[] getErrorIds() {
        return errorIds;
    }

    public void setErrorIds(long[] errorIds) {
        this.errorIds = errorIds;
    }

    public StringMatch getNameMatchCriteria() {
        return nameMatchCriteria;
    }

    public void setNameMatchCriteria(StringMatch nameMatchCriteria) {
        this.nameMatchCriteria = nameMatchCriteria;
    }

    /**
     * Fixes ERRORS_AFFECTED_EMC as the criteria kind on construction.
     */
    public ErrorsAffectedEntityMatchCriteria() {
        this.setAemcType(APolicyAffectedEntityMatchCriteriaType.ERRORS_AFFECTED_EMC);
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("eaemctype:");
        // Error ids count only under SPECIFIC and only when non-empty.
        if (type == ErrorsAffectedEntityMatchCriteriaType.SPECIFIC && errorIds != null && errorIds.length > 0) {
            cacheKey.append("errorIds:").append(Arrays.toString(errorIds)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // The name match counts only under CUSTOM. Under SPECIFIC a leftover name match is
        // ignored, and under any other type both parts are left out.
        if (type == ErrorsAffectedEntityMatchCriteriaType.CUSTOM && nameMatchCriteria != null) {
            cacheKey.append(CACHE_KEY_STRING_MATCH_PREFIX).append(nameMatchCriteria).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // For example, an unset type gives eaemctype:mct:null, the delimiter and the suffix, even
        // when ids or a name match are present.
        cacheKey.append("mct:").append(type);
        cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER).append(super.getCacheKeySuffix());
        return cacheKey.toString();
    }
}
