/*
 * Runs the shared relationship-DAO tests against the BT-application DAO by supplying a test item
 * and a DAO instance to the base test class.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BTApplicationEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.annotations.Test;

@Test
public class JdbiBTApplicationEntityRelationshipItemDaoTest
    extends BaseJdbiTopologyEntityRelationshipItemDaoTest<BTApplicationEntityRelationshipItem, JdbiBTApplicationEntityRelationshipDao> {

  @Override
  protected BTApplicationEntityRelationshipItem createTestItem() {
    // Random UUIDs give each call a new, distinct BT, application and account, so items made in
    // separate calls do not collide on the three-column key.
    UuidEntityId appId = EntityId.createRandomEntityId(UuidEntityId.class);
    UuidEntityId btId = EntityId.createRandomEntityId(UuidEntityId.class);
    UuidEntityId accountId = EntityId.createRandomEntityId(UuidEntityId.class);

    return new BTApplicationEntityRelationshipItem(btId, appId, accountId);
  }

  @Override
  protected JdbiBTApplicationEntityRelationshipDao createDao() {
    // lifeCycleStateRecorder and handle are fields inherited from the base test class.
    return new JdbiBTApplicationEntityRelationshipDao(lifeCycleStateRecorder, handle);
  }
}
