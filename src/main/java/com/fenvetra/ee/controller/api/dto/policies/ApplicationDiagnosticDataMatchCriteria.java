/*
 * Selects the diagnostic data entities a policy applies to, by data types plus specific ids,
 * mobile application ids or a name match. It builds a cache key text from whichever of these the
 * match type makes relevant. The constructor fixes the criteria kind, and getCacheKey adds the
 * superclass suffix last.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

/**
 * Match criteria whose matchCriteriaType decides which of the id arrays or the name match counts.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationDiagnosticDataMatchCriteria extends APolicyAffectedEntityMatchCriteria {
    private ApplicationDiagnosticDataMatchCriteriaType matchCriteriaType;
    private String[] applicationDiagnosticDataTypes;
    private long[] addIds;
    private long[] mobileApplicationIds;
    private StringMatch nameMatchCriteria;

    public ApplicationDiagnosticDataMatchCriteriaType getMatchCriteriaType() {
        return matchCriteriaType;
    }

    public void setMatchCriteriaType(ApplicationDiagnosticDataMatchCriteriaType matchCriteriaType) {
        this.matchCriteriaType = matchCriteriaType;
    }

    public String[] getApplicationDiagnosticDataTypes() {
        return applicationDiagnosticDataTypes;
    }

    public void setApplicationDiagnosticDataTypes(String[] applicationDiagnosticDataTypes) {
        this.applicationDiagnosticDataTypes = applicationDiagnosticDataTypes;
    }

    public long[] getAddIds() {
        return addIds;
    }

    public void setAddIds(long[] addIds) {
        this.addIds = addIds;
    }

    public long[] getMobileApplicationIds() {
        return mobileApplicationIds;
    }

    public void setMobileApplicationIds(long[] mobileApplicationIds) {
        this.mobileApplicationIds = mobileApplicationIds;
    }

    public StringMatch getNameMatchCriteria() {
        return nameMatchCriteria;
    }

    public void setNameMatchCriteria(StringMatch nameMatchCriteria) {
        this.nameMatchCriteria = nameMatchCriteria;
    }

    /**
     * Sets the criteria kind at construction, so each instance reports EUM_AFFECTED_EMC without
     * callers setting it.
     */
    public ApplicationDiagnosticDataMatchCriteria() {
        this.setAemcType(APolicyAffectedEntityMatchCriteriaType.EUM_AFFECTED_EMC);
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("addaemctype:");
        // Data types enter the key under any match type, but only when non-empty, so null and an
        // empty array give the same key.
        if (applicationDiagnosticDataTypes != null && applicationDiagnosticDataTypes.length > 0) {
            cacheKey.append("addTypes:").append(Arrays.toString(applicationDiagnosticDataTypes)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // Each id list or name match counts only under its own match type. For example, with
        // NAME_MATCH any addIds or mobile ids left set are ignored, and the key holds only the
        // name match part and the type.
        if (matchCriteriaType == ApplicationDiagnosticDataMatchCriteriaType.SPECIFIC_ADDS && addIds != null && addIds.length > 0) {
            cacheKey.append("addIds:").append(Arrays.toString(addIds)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        if (matchCriteriaType == ApplicationDiagnosticDataMatchCriteriaType.SPECIFIC_MOBILE_APPLICATIONS && mobileApplicationIds != null && mobileApplicationIds.length > 0) {
            cacheKey.append("maIds:").append(Arrays.toString(mobileApplicationIds)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        if (matchCriteriaType == ApplicationDiagnosticDataMatchCriteriaType.NAME_MATCH && nameMatchCriteria != null) {
            cacheKey.append(CACHE_KEY_STRING_MATCH_PREFIX).append(nameMatchCriteria).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // The match type always follows the optional parts and prints as null when unset, then the
        // superclass suffix comes after. Criteria that differ only in ignored fields therefore
        // share a key when the superclass parts match.
        cacheKey.append("mct:").append(matchCriteriaType);
        cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER).append(super.getCacheKeySuffix());
        return cacheKey.toString();
    }
}
