/*
 * Fixed implementation of the parent rollup lookup.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Arrays;
import java.util.List;

@Singleton
public class DynamicRollupManager implements IDynamicRollupManager
{
    @Override
    public List<EntityDefinition> getParentRollupEntities(long metricId, EntityDefinition startingChildEntity)
    {
        // Ignores both arguments and always returns the same two entries: an application component
        // with id 1000, then an application with id 1001.
        return Arrays.asList(
                new EntityDefinition(EntityType.APPLICATION_COMPONENT, 1000L),
                new EntityDefinition(EntityType.APPLICATION, 1001L));
    }
}
