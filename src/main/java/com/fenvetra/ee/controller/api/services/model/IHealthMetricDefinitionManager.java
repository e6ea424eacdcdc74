/*
 * Contract for creating, updating, deleting and reading health metric definitions, read either by
 * definition id or as all definitions or all names for one component.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.HealthMetricDefinition;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IHealthMetricDefinitionManager
{
    HealthMetricDefinition createHealthMetricDefinition(HealthMetricDefinition dto) throws ServerException;

    void deleteHealthMetricDefinition(long definitionId) throws ServerException;

    /**
     * ObjectNotFoundException is listed beside ServerException for the component-scoped and by-id
     * reads, letting callers handle a missing component or definition on its own.
     */
    String[] getAllHealthMetricDefinitionNames(long componentId) throws ObjectNotFoundException,
			ServerException;

    HealthMetricDefinition[] getAllHealthMetricDefinitions(long componentId) throws ObjectNotFoundException,
			ServerException;

    HealthMetricDefinition getHealthMetricDefinitionById(long definitionId) throws ObjectNotFoundException,
			ServerException;

    HealthMetricDefinition updateHealthMetricDefinition(HealthMetricDefinition dto) throws ServerException;
}
