/*
 * Runs the shared relationship-item tests from BaseJdbiTopologyEntityRelationshipItemDaoTest
 * against the application-tier DAO. It supplies only a factory for test items and one for the DAO
 * bound to the inherited handle.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationTierEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.annotations.Test;

/**
 * Not doing data manipulation tests here.  Just the standard relationship item tests.
 */
@Test
public class JdbiApplicationTierEntityRelationshipItemDaoTest extends BaseJdbiTopologyEntityRelationshipItemDaoTest<ApplicationTierEntityRelationshipItem, JdbiApplicationTierEntityRelationshipDao> {

	@Override
	protected ApplicationTierEntityRelationshipItem createTestItem() {
		// Each item gets fresh random application, tier and account ids, so separate calls produce
		// distinct rows.
		UuidEntityId appId = EntityId.createRandomEntityId(UuidEntityId.class);
		UuidEntityId tierId = EntityId.createRandomEntityId(UuidEntityId.class);
		UuidEntityId accountId = EntityId.createRandomEntityId(UuidEntityId.class);
		return new ApplicationTierEntityRelationshipItem(appId, tierId, accountId);
	}

	@Override
	protected JdbiApplicationTierEntityRelationshipDao createDao() {
		return new JdbiApplicationTierEntityRelationshipDao(lifeCycleStateRecorder, handle);
	}
}
