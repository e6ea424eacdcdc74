/*
 * Selects the business transactions a policy applies to, by a list of ids or by a name match. It
 * renders the fields in use as cache key text, with the superclass suffix appended.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.BTAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTAffectedEntityMatchCriteria extends APolicyAffectedEntityMatchCriteria {
    private BTAffectedEntityMatchCriteriaType type;
    private StringMatch nameMatch;
    private long[] businessTransactionIds;

    public BTAffectedEntityMatchCriteriaType getType() {
        return type;
    }

    public void setType(BTAffectedEntityMatchCriteriaType type) {
        this.type = type;
    }

    public StringMatch getNameMatch() {
        return nameMatch;
    }

    public void setNameMatch(StringMatch nameMatch) {
        this.nameMatch = nameMatch;
    }

    public long[] getBusinessTransactionIds() {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds) {
        this.businessTransactionIds = businessTransactionIds;
    }

    /**
     * The constructor stamps BT_AFFECTED_EMC as the criteria kind.
     */
    public BTAffectedEntityMatchCriteria() {
        this.setAemcType(APolicyAffectedEntityMatchCriteriaType.BT_AFFECTED_EMC);
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("btaemctype:");
        // Ids enter the key only when the type is SPECIFIC and the array is non-empty.
        if (type == BTAffectedEntityMatchCriteriaType.SPECIFIC && businessTransactionIds != null && businessTransactionIds.length > 0) {
            cacheKey.append("btIds:").append(Arrays.toString(businessTransactionIds)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // Unlike the ids, the name match is added under any type whenever it is set.
        if (nameMatch != null) {
            cacheKey.append(CACHE_KEY_STRING_MATCH_PREFIX).append(nameMatch).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // Ends with the type (null if unset), then the superclass suffix. For example, SPECIFIC
        // with ids 3 and 5 and no name match gives btaemctype:btIds:[3, 5], the delimiter,
        // mct:SPECIFIC, the delimiter and the suffix.
        cacheKey.append("mct:").append(type);
        cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER).append(super.getCacheKeySuffix());
        return cacheKey.toString();
    }
}
