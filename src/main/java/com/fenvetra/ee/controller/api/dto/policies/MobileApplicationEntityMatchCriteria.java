/*
 * Describes the mobile applications a policy applies to, either as a list of application ids or as
 * a name match chosen by the type, and renders the active choice into a cache key. The constructor
 * stamps the MA_AFFECTED_EMC kind in the base class; getCacheKey appends the ids or the name
 * match, then the type and the base suffix.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.MobileApplicationEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileApplicationEntityMatchCriteria extends APolicyAffectedEntityMatchCriteria {
    private MobileApplicationEntityMatchCriteriaType type;
    private long[] mobileApplicationIds;
    private StringMatch nameMatch;

    public MobileApplicationEntityMatchCriteriaType getType() {
        return type;
    }

    public void setType(MobileApplicationEntityMatchCriteriaType type) {
        this.type = type;
    }

    public long[] getMobileApplicationIds() {
        return mobileApplicationIds;
    }

    public void setMobileApplicationIds(long[] mobileApplicationIds) {
        this.mobileApplicationIds = mobileApplicationIds;
    }

    public StringMatch getNameMatch() {
        return nameMatch;
    }

    public void setNameMatch(StringMatch nameMatch) {
        this.nameMatch = nameMatch;
    }

    public MobileApplicationEntityMatchCriteria() {
        this.setAemcType(APolicyAffectedEntityMatchCriteriaType.MA_AFFECTED_EMC);
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("maemctype:");
        // Ids count only for SPECIFIC_MOBILE_APPLICATIONS and only when non-empty, so a null array
        // and an empty array give the same key. Ids {12, 30} write "maIds:[12, 30]" before the
        // delimiter.
        if (type == MobileApplicationEntityMatchCriteriaType.SPECIFIC_MOBILE_APPLICATIONS && mobileApplicationIds != null && mobileApplicationIds.length > 0) {
            cacheKey.append("maIds:").append(Arrays.toString(mobileApplicationIds)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        if (type == MobileApplicationEntityMatchCriteriaType.NAME_MATCH && nameMatch != null) {
            // The name match is written through its string form after the shared string-match
            // prefix.
            cacheKey.append(CACHE_KEY_STRING_MATCH_PREFIX).append(nameMatch).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        cacheKey.append("mct:").append(type);
        cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER).append(super.getCacheKeySuffix());
        return cacheKey.toString();
    }
}
