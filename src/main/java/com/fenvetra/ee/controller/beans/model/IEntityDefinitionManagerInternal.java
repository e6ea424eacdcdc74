/*
 * Local view that adds one lookup to the public entity definition manager: given an entity type
 * and id, it returns the matching type-and-name pair.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.services.model.EntityTypeAndName;
import com.fenvetra.ee.controller.api.services.model.IEntityDefinitionManager;

import javax.ejb.Local;

@Local
public interface IEntityDefinitionManagerInternal extends IEntityDefinitionManager {
    /**
     * The id is a boxed Long, so null is allowed at the type level.
     */
    EntityTypeAndName findTypeAndNameForEntityTypeAndId(EntityType entityType, Long entityId);
}
