/*
 * Exercises JdbiAppAgentDao against the mds_topology schema through the public methods it
 * inherits. A single test method runs, in sequence on shared table state, create, single and batch
 * reads by id and by natural key, single and list deletes, update, and getAll with cleanup. Each
 * step relies on the rows that earlier steps left behind.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.AppAgentEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierIdScopedNameNaturalKey;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.Test;

public class JdbiAppAgentDaoTest extends BaseJdbiTopologyDaoTest {

    @Test
    public void testAppAgentDao() throws Exception {
        // The mock client, request context, recorder and handle are fields inherited from the base
        // test class.
        JdbiAppAgentDao dao = new JdbiAppAgentDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);
        // Test CRUD against app agents
        // Create test
        AppAgentEntity entity = createRandomAppAgent();
        dao.create(entity);
        // Get test
        AppAgentEntity found = dao.get(entity.getEntityReference());
        compareEntities(entity, found);
        // Get by key test
        found = dao.getByNaturalKey(entity.getNaturalReference());
        compareEntities(entity, found);

        AppAgentEntity entity2 = createRandomAppAgent();
        AppAgentEntity entity3 = createRandomAppAgent();
        // Batch create of two more agents, which are then read back one at a time.
        dao.create(ImmutableList.of(entity2, entity3));

        // Get
        found = dao.get(entity2.getEntityReference());
        compareEntities(entity2, found);
        found = dao.get(entity3.getEntityReference());
        compareEntities(entity3, found);

        // List get
        Collection<EntityReference<UuidEntityId>> entityReferences = ImmutableList.of(entity.getEntityReference(), entity2.getEntityReference(), entity3.getEntityReference());
        Collection<AppAgentEntity> entities = dao.get(entityReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 3);
        // List get by natural keys
        Collection<EntityNaturalReference<TierIdScopedNameNaturalKey>> naturalReferences =
                ImmutableList.of(entity.getNaturalReference(), entity2.getNaturalReference(), entity3.getNaturalReference());
        // Every agent has its own random tier id and name, so the batched key query gets
        // three-entry IN lists and three pair clauses and must return exactly three rows.
        entities = dao.getByNaturalKey(naturalReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 3);
        // Delete
        dao.delete(entity.getEntityReference());
        found = dao.get(entity.getEntityReference());
        Assert.assertNull(found);

        // List delete
        dao.delete(entityReferences);
        entities = dao.get(entityReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 0);

        // Test update
        entity = createRandomAppAgent();
        dao.create(entity);
        entity.setDescription("modified description");
        dao.update(entity);
        AppAgentEntity found2 = dao.getByNaturalKey(entity.getNaturalReference());
        compareEntities(entity, found2);
        // Test get all and delete single item
        entities = dao.getAll();
        Assert.assertNotNull(entities);
        // The agent created for the update test is still present, so at least one row is expected.
        Assert.assertTrue(entities.size() > 0);
        for (AppAgentEntity remainingEntity : entities) {
            dao.delete(remainingEntity.getEntityReference());
        }
        entities = dao.getAll();
        Assert.assertNotNull(entities);
        Assert.assertEquals(0, entities.size());

    }

    private AppAgentEntity createRandomAppAgent() {
        // A random id, tier id and name keep natural keys distinct across calls; all agents share
        // MdsMetadata.SYSTEM_ACCOUNT_ID.
        AppAgentEntity entity = new AppAgentEntity(EntityId.createRandomEntityId(UuidEntityId.class),
                EntityId.createRandomEntityId(UuidEntityId.class), UUID.randomUUID().toString(),
                MdsMetadata.SYSTEM_ACCOUNT_ID);
        entity.setDescription("test description");
        return entity;
    }
}
