/*
 * Plugs the BT-originating-tier DAO into the shared relationship-DAO test base by providing a
 * factory for test items and one for DAO instances.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BTOriginatingTierEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.annotations.Test;

@Test
public class JdbiBTOriginatingTierEntityRelationshipItemDaoTest
    extends BaseJdbiTopologyEntityRelationshipItemDaoTest<BTOriginatingTierEntityRelationshipItem, JdbiBTOriginatingTierEntityRelationshipDao> {

  @Override
  protected BTOriginatingTierEntityRelationshipItem createTestItem() {
    // Each call draws fresh random UUIDs for BT, tier and account, so separately created items
    // never share the same key.
    UuidEntityId btId = EntityId.createRandomEntityId(UuidEntityId.class);
    UuidEntityId tierId = EntityId.createRandomEntityId(UuidEntityId.class);
    UuidEntityId accountId = EntityId.createRandomEntityId(UuidEntityId.class);

    // Arguments are passed as BT id, tier id, account id.
    return new BTOriginatingTierEntityRelationshipItem(btId, tierId, accountId);
  }

  @Override
  protected JdbiBTOriginatingTierEntityRelationshipDao createDao() {
    // Builds the DAO over the recorder and handle fields inherited from the base test class.
    return new JdbiBTOriginatingTierEntityRelationshipDao(lifeCycleStateRecorder, handle);
  }
}
