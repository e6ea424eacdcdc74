/*
 * Runs the shared relationship-DAO tests of the base class against this DAO, supplying a
 * backend-application item and a DAO built on the base class's recorder and handle.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendApplicationEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.annotations.Test;

@Test
public class JdbiBackendApplicationEntityRelationshipItemDaoTest extends BaseJdbiTopologyEntityRelationshipItemDaoTest<BackendApplicationEntityRelationshipItem, JdbiBackendApplicationEntityRelationshipDao> {

    /**
     * Uses a new random UUID for each of the three ids, so every created item is distinct; the
     * constructor order is backend, application, account.
     */
    @Override
    protected BackendApplicationEntityRelationshipItem createTestItem() {
        UuidEntityId appId = EntityId.createRandomEntityId(UuidEntityId.class);
        UuidEntityId backendId = EntityId.createRandomEntityId(UuidEntityId.class);
        UuidEntityId accountId = EntityId.createRandomEntityId(UuidEntityId.class);
        return new BackendApplicationEntityRelationshipItem(backendId, appId, accountId);
    }

    @Override
    protected JdbiBackendApplicationEntityRelationshipDao createDao() {
        return new JdbiBackendApplicationEntityRelationshipDao(lifeCycleStateRecorder, handle);
    }

}
