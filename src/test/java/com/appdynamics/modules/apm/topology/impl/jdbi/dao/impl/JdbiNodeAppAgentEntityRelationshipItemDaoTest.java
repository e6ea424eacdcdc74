/*
 * Plugs node-to-app-agent relationships into the inherited DAO test cases by supplying how to
 * build a test item and the DAO under test.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeAppAgentEntityRelationshipItem;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import org.testng.annotations.Test;

@Test
public class JdbiNodeAppAgentEntityRelationshipItemDaoTest extends BaseJdbiTopologyEntityRelationshipItemDaoTest<NodeAppAgentEntityRelationshipItem, JdbiNodeAppAgentEntityRelationshipItemDao> {

    @Override
    protected NodeAppAgentEntityRelationshipItem createTestItem() {
        // Fresh random UUIDs for node, agent and account on each call, so separately created items
        // never share ids.
        UuidEntityId nodeId = EntityId.createRandomEntityId(UuidEntityId.class);
        UuidEntityId agentId = EntityId.createRandomEntityId(UuidEntityId.class);
        UuidEntityId accountId = EntityId.createRandomEntityId(UuidEntityId.class);
        return new NodeAppAgentEntityRelationshipItem(nodeId, agentId, accountId);
    }

    @Override
    protected JdbiNodeAppAgentEntityRelationshipItemDao createDao() {
        // Built directly rather than through CREATOR, from the recorder and handle fields the test
        // class inherits.
        return new JdbiNodeAppAgentEntityRelationshipItemDao(lifeCycleStateRecorder, handle);
    }

}
