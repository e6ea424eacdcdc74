/*
 * Supplies the entity counts that LimitsManager loads, by state within a scope that is null for
 * unscoped references.
 */
package com.appdynamics.limits;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Map;

public interface MeteredEntityDao {

    public static final long CONTROLLER_ENTITY_ID = 1L;

    int count(EntityState state, EntityDefinition scope);

    Map<Long, Long> getCounts(EntityType parentType);

}
