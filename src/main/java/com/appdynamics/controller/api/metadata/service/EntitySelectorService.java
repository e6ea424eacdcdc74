package com.appdynamics.controller.api.metadata.service;

import com.appdynamics.controller.api.metadata.dto.EntitySummaryDto;
import com.appdynamics.controller.api.metadata.dto.EntityTypeDto;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

/**
 * Service to provide entity types and entities stored.
 */
public interface EntitySelectorService {

    /**
     * Provides the <tt>name</tt> attribute for the given <tt>entityId</tt> and
     * its <tt>entityType</tt>.
     */
    public String getEntityName(EntityType entityType, long entityId)
            throws ServerException;

    /**
     * Provides the <tt>name</tt> attribute for the given entity definitions.
     *
     * @param entityDefinitions
     *            is a list of entity definitions to return names.
     *
     * @return List of entity names in order by given entityDefinitions.
     */
    public String[] getEntityNames(EntityDefinition... entityDefinitions)
            throws ServerException;

    /**
     * Provides entity summaries for all entities of type <tt>entityType</tt>
     * and with equal or larger ids than <tt>startId</tt>
     *
     * @param entityType
     *            is the type of entities to return.
     * @param startId
     *            is the minimum id to search for.
     * @return All entities with id >= startId.
     */

    public List<EntitySummaryDto> getEntitySummaries(EntityType entityType,
            long startId) throws ServerException;

    /**
     * Returns all entity types.
     *
     * @return All entity types this service is aware of.
     */
    public List<EntityTypeDto> getAllEntityTypes();
}
