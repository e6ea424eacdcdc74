/*
 * Runs the shared relationship DAO tests for machine-node items by supplying a fresh item and a
 * DAO built on the base class's handle.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineNodeEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.annotations.Test;

@Test
public class JdbiMachineNodeEntityRelationshipItemDaoTest extends
        BaseJdbiTopologyEntityRelationshipItemDaoTest<MachineNodeEntityRelationshipItem,
                JdbiMachineNodeEntityRelationshipItemDao> {

    @Override
    protected MachineNodeEntityRelationshipItem createTestItem() {
        // Random machine, node and account ids keep each test item distinct from rows left by
        // other tests.
        UuidEntityId machineId = EntityId.createRandomEntityId(UuidEntityId.class);
        UuidEntityId nodeId = EntityId.createRandomEntityId(UuidEntityId.class);
        UuidEntityId accountId = EntityId.createRandomEntityId(UuidEntityId.class);

        return new MachineNodeEntityRelationshipItem(machineId, nodeId, accountId);
    }

    @Override
    protected JdbiMachineNodeEntityRelationshipItemDao createDao() {
        // Built the same way CREATOR builds it, from the base class's recorder and handle.
        return new JdbiMachineNodeEntityRelationshipItemDao(lifeCycleStateRecorder, handle);
    }
}
