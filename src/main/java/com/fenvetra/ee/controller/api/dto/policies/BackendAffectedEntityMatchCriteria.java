/*
 * Selects the backends a policy applies to, by specific ids or a name match, together with
 * optional exit point types, custom backend types and identifying property criteria. getCacheKey
 * turns the parts in force into one key text. It adds the id and name parts only under their own
 * match type and the three lists whenever non-empty, then the type and the superclass suffix.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.BackendAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.NameValueMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BackendAffectedEntityMatchCriteria extends APolicyAffectedEntityMatchCriteria {
    private BackendAffectedEntityMatchCriteriaType type;
    private long[] backendIds;
    private StringMatch nameMatchCriteria;
    /**
     * Like the two arrays below, this list enters the cache key under any match type once it is
     * non-empty.
     */
    private String[] transactionExitPointTypes;
    private String[] customBackendTypes;
    private NameValueMatchCriteria[] identifyingPropertiesMatchCriteria;

    public BackendAffectedEntityMatchCriteriaType getType() {
        return type;
    }

    public void setType(BackendAffectedEntityMatchCriteriaType type) {
        this.type = type;
    }

    public long[] getBackendIds() {
        return backendIds;
    }

    public void setBackendIds(long[] backendIds) {
        this.backendIds = backendIds;
    }

    public StringMatch getNameMatchCriteria() {
        return nameMatchCriteria;
    }

    public void setNameMatchCriteria(StringMatch nameMatchCriteria) {
        this.nameMatchCriteria = nameMatchCriteria;
    }

    public String[] getTransactionExitPointTypes() {
        return transactionExitPointTypes;
    }

    public void setTransactionExitPointTypes(String[] transactionExitPointTypes) {
        this.transactionExitPointTypes = transactionExitPointTypes;
    }

    public String[] getCustomBackendTypes() {
        return customBackendTypes;
    }

    public void setCustomBackendTypes(String[] customBackendTypes) {
        this.customBackendTypes = customBackendTypes;
    }

    public NameValueMatchCriteria[] getIdentifyingPropertiesMatchCriteria() {
        return identifyingPropertiesMatchCriteria;
    }

    public void setIdentifyingPropertiesMatchCriteria(NameValueMatchCriteria[] identifyingPropertiesMatchCriteria) {
        this.identifyingPropertiesMatchCriteria = identifyingPropertiesMatchCriteria;
    }

    /**
     * Every instance reports BACKEND_AFFECTED_EMC as its criteria kind from construction on.
     */
    public BackendAffectedEntityMatchCriteria() {
        this.setAemcType(APolicyAffectedEntityMatchCriteriaType.BACKEND_AFFECTED_EMC);
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("baemctype:");
        // Backend ids count only with SPECIFIC_BACKENDS, and the name match only with NAME_MATCH;
        // values left in the other field are ignored.
        if (type == BackendAffectedEntityMatchCriteriaType.SPECIFIC_BACKENDS && backendIds != null && backendIds.length > 0) {
            cacheKey.append("backendIds:").append(Arrays.toString(backendIds)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        if (type == BackendAffectedEntityMatchCriteriaType.NAME_MATCH && nameMatchCriteria != null) {
            cacheKey.append(CACHE_KEY_STRING_MATCH_PREFIX).append(nameMatchCriteria).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // From here on the parts do not depend on the type. For example, exit types A and B add
        // exitTypes:[A, B] followed by the delimiter.
        if (transactionExitPointTypes != null && transactionExitPointTypes.length > 0) {
            cacheKey.append("exitTypes:").append(Arrays.toString(transactionExitPointTypes)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        if (customBackendTypes != null && customBackendTypes.length > 0) {
            cacheKey.append("customTypes:").append(Arrays.toString(customBackendTypes)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // Arrays.toString prints each property criterion through its own toString, so the key
        // changes with how NameValueMatchCriteria renders itself.
        if (identifyingPropertiesMatchCriteria != null && identifyingPropertiesMatchCriteria.length > 0) {
            cacheKey.append("props:").append(Arrays.toString(identifyingPropertiesMatchCriteria)).append(CACHE_KEY_OBEJECT_DELIMITER);
        }
        // The type closes the variable part, and the superclass suffix follows after a delimiter.
        cacheKey.append("mct:").append(type);
        cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER).append(super.getCacheKeySuffix());
        return cacheKey.toString();
    }
}
