package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.HealthMetricDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IHealthMetricDefinitionManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.HealthMetricDefinitionEntity;

import java.util.Collection;

import javax.ejb.Local;

@Local
public interface IHealthMetricDefinitionManagerInternal extends IHealthMetricDefinitionManager, IConfigObjectListener {
  /**
   * Returns the HealthMetricDefinitions generated for an Application Component.
   * @param appComponentEntity The Application Component that will be having health metric definitions.
   * @return A collection of HealthMetricDefinition objects
   */
  Collection<HealthMetricDefinition> generateHealthMetricDefinitionsForAppComponent(ApplicationComponentEntity appComponentEntity);

  /**
   * Unlike the generate method above, this works from a component id, returns entities and
   * declares ServerException.
   */
  Collection<HealthMetricDefinitionEntity> getHealthMetricDefinitionEntitiesForComponent(long applicationComponentId)
    throws ServerException;
}
