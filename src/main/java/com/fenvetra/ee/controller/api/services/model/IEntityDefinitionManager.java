package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * The result is nested by entity type, then by id, matching the shape of the input map. No checked
 * exception is declared.
 */
@Local
public interface IEntityDefinitionManager {

    /**
     * Fetch the types and names for entities given their types and ids.
     * 
     * @param entityIdsByType
     *            map of entity type and a set of ids of that type.
     */
    @AS3CodeGen(exclude = true)
    Map<EntityType, Map<Long, EntityTypeAndName>> findTypesAndNamesForEntityTypeAndIds(
            Map<EntityType, Set<Long>> entityIdsByType);

}
