/*
 * Holds a relationship type id shared inside this package; the class cannot be instantiated.
 */
package com.appdynamics.platform.services.configuration.impl.business;

import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.services.configuration.impl.jdbi.dao.impl.JdbiBackendConfigDao;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

public class InternalMetadata {

  private InternalMetadata(){}

  /**
   * Built from the backend config DAO's entity id on the left, the application entity type on the
   * right, and the name configRuleApp.
   */
  public static NameEntityId BACKEND_CONFIG_RULE_APP_ENTITY_RELATIONSHIP_TYPE_ID =
      MdsMetadata.createRelationshipId(JdbiBackendConfigDao.ENTITY_ID, TopologyMetadata.APPLICATION_ENTITY_TYPE_ID,
          "configRuleApp");

}
