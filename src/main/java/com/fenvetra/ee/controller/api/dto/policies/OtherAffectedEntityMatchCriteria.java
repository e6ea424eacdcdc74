/*
 * Describes a policy target given as one entity definition and keys it by that entity's type and
 * id plus the base suffix; the constructor stamps the OTHER_AFFECTED_EMC kind.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

@UiCodeGen
@TSCodeGen(exclude = true)
public class OtherAffectedEntityMatchCriteria extends APolicyAffectedEntityMatchCriteria {
    private EntityDefinition affectedEntity;

    public EntityDefinition getAffectedEntity() {
        return affectedEntity;
    }

    public void setAffectedEntity(EntityDefinition affectedEntity) {
        this.affectedEntity = affectedEntity;
    }

    public OtherAffectedEntityMatchCriteria() {
        this.setAemcType(APolicyAffectedEntityMatchCriteriaType.OTHER_AFFECTED_EMC);
    }

    @JsonIgnore
    @Override
    public String getCacheKey() {
        StringBuilder cacheKey = new StringBuilder("oemctype:");
        // With a null entity no entity section is written, so the key is the prefix followed
        // directly by the delimiter and the suffix.
        if (affectedEntity != null) {
            cacheKey.append(CACHE_KEY_AFFECTED_ENTITY_OBJECT_PREFIX).append(affectedEntity.getEntityType())
                    .append(CACHE_KEY_NAME_VALUE_DELIMITER).append(affectedEntity.getEntityId());
        }
        // This class has no type field, so no "mct:" section appears.
        cacheKey.append(CACHE_KEY_OBEJECT_DELIMITER).append(super.getCacheKeySuffix());
        return cacheKey.toString();
    }
}
