/*
 * Holds a constant entity id for the meta metadata entity type, built once, when the interface is
 * first used, from the fully qualified class name of the EntityTypeDTO message.
 */
package com.appdynamics.platform.services.metametadata;

import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.metametadata.dto.MetaMetadataModel;

/**
 * Type ids of the meta metadata service.
 */
public interface MetaMetadata {

    NameEntityId EntityType_ENTITY_TYPE_ID =
            EntityId.createEntityId(MetaMetadataModel.EntityTypeDTO.class.getName(), NameEntityId.class);
}
