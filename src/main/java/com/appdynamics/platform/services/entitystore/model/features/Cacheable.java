package com.appdynamics.platform.services.entitystore.model.features;

import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

/**
 * Provides the natural and entity references under which an entity is accessed in cache.
 */
public interface Cacheable<I extends EntityId, N extends NaturalKey> {
	/**
	 * An entity is reached in cache under both this natural reference and the entity reference.
	 */
	EntityNaturalReference<N> getNaturalReference();

	EntityReference<I> getEntityReference();
}
