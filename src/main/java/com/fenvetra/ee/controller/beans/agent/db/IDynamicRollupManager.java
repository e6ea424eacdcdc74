/*
 * Declares a lookup of parent rollup entities for a metric id and entity.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.List;

public interface IDynamicRollupManager
	{
		List<EntityDefinition> getParentRollupEntities(long metricId, EntityDefinition entityInfo);
	}
