/*
 * Plugs the tier–node relationship DAO into the shared relationship DAO test by supplying two
 * things. One is a factory for test items with random tier, node and account ids. The other is a
 * DAO built on the base class's recorder and handle.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierNodeEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.annotations.Test;

@Test
public class JdbiTierNodeEntityRelationshipItemDaoTest extends
    BaseJdbiTopologyEntityRelationshipItemDaoTest<TierNodeEntityRelationshipItem, JdbiTierNodeEntityRelationshipItemDao> {
  @Override
  protected TierNodeEntityRelationshipItem createTestItem() {
    // Random ids make each item a new triple, so items created in one test never collide with one
    // another.
    final UuidEntityId tierId = EntityId.createRandomEntityId(UuidEntityId.class);
    final UuidEntityId nodeId = EntityId.createRandomEntityId(UuidEntityId.class);
    final UuidEntityId accountId = EntityId.createRandomEntityId(UuidEntityId.class);
    return new TierNodeEntityRelationshipItem(tierId, nodeId, accountId);
  }

  @Override
  protected JdbiTierNodeEntityRelationshipItemDao createDao() {
    // Uses the base class's handle, so rows written through this DAO are visible to the base
    // test's checks.
    return new JdbiTierNodeEntityRelationshipItemDao(lifeCycleStateRecorder, handle);
  }

}
