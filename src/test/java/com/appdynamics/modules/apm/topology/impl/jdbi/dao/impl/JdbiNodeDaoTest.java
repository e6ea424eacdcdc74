/*
 * Exercises JdbiNodeDao against the handle and services inherited from BaseJdbiTopologyDaoTest,
 * using random nodes in the system account. Before each test, setUpMethod creates one tagged node
 * by itself and two more as a batch, then reads the batch back. testNodeDao walks lookups by id,
 * natural key and tag, then deletes, updates and cleans up through getAll. testGetModifiedBetween
 * checks that paging by modification time returns disjoint pages that cover every created node.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity;
import com.appdynamics.modules.apm.topology.model.NodeType;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiNodeDaoTest extends BaseJdbiTopologyDaoTest {

    private JdbiNodeDao dao;
    private NodeEntity entity;
    private NodeEntity entity2;
    private NodeEntity entity3;
    private Tag tag;

    @Override
    @BeforeMethod
    public void setUpMethod() {
        super.setUpMethod();

        dao = new JdbiNodeDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);

        //create an entity to be used in the test
        String random = UUID.randomUUID().toString();
        // A random tag value keeps older rows in the table from matching getAllByTag in
        // testNodeDao.
        tag = new Tag("tag1", random, TagType.USER_DEFINED);
        entity = createRandomNode();
        entity.addTag(tag);
        dao.create(entity);

        //create 2 entities as well
        entity2 = createRandomNode();
        entity.addTag(new Tag("tag2", random, TagType.USER_DEFINED));
        entity3 = createRandomNode();
        entity.addTag(new Tag("tag3", random, TagType.USER_DEFINED));

        // Passing a list sends the two nodes through the batch create path instead of the
        // single-row create used above.
        dao.create(ImmutableList.of(entity2, entity3));

        // Reading each batch-created node back checks that the batch binding stored every column.
        NodeEntity found = dao.get(entity2.getEntityReference());
        compareEntities(entity2, found);
        found = dao.get(entity3.getEntityReference());
        compareEntities(entity3, found);
    }



    @Test
    public void testNodeDao() throws Exception{

        NodeEntity retrieved = dao.get(entity.getEntityReference());
        compareEntities(entity, retrieved);

        // Exactly one match is expected because the random tag value was given only to entity.
        Collection<NodeEntity> entitiesWithTag = dao.getAllByTag(tag);
        Assert.assertNotNull(entitiesWithTag);
        Assert.assertEquals(entitiesWithTag.size(), 1);
        Assert.assertTrue(entitiesWithTag.contains(entity));


        retrieved = dao.getByNaturalKey(entity.getNaturalReference());
        compareEntities(entity, retrieved);

        //get by ids
        Collection<EntityReference<UuidEntityId>> entityReferences = ImmutableList.of(entity.getEntityReference(), entity2.getEntityReference(), entity3.getEntityReference());
        Collection<NodeEntity> entities = dao.get(entityReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 3);
        //get by keys
        Collection<EntityNaturalReference<MachineIdScopedNameNaturalKey>> naturalReferences = ImmutableList.of(entity.getNaturalReference(), entity2.getNaturalReference(), entity3.getNaturalReference());
        // Three distinct keys go through getSelectByKeysSql, and each row must satisfy one pair
        // clause, so all three come back.
        entities = dao.getByNaturalKey(naturalReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 3);

        //delete single entity
        dao.delete(entity.getEntityReference());
        NodeEntity found = dao.get(entity.getEntityReference());
        Assert.assertNull(found);

        //delete by ids
        dao.delete(entityReferences);
        entities = dao.get(entityReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 0);


        //update entity and get all entities
        entity = createRandomNode();
        dao.create(entity);

        String newName = "testNode_updated_" + UUID.randomUUID().toString();
        // The version is bumped before the update, and the entity is then re-read so the
        // natural-key comparison uses stored values.
        entity.incrementVersion(systemTime);
        entity.setName(newName);

        dao.update(entity);

        entity = dao.get(entity.getEntityReference());

        found = dao.getByNaturalKey(entity.getNaturalReference());
        compareEntities(entity, found);

        // getAll returns every remaining node visible to the system account, so deleting each one
        // must leave none.
        entities = dao.getAll();
        Assert.assertNotNull(entities);
        Assert.assertTrue(entities.size() > 0);

        // delete all entities
        for (NodeEntity remainingEntity : entities) {
            dao.delete(remainingEntity.getEntityReference());
        }
        entities = dao.getAll();
        Assert.assertNotNull(entities);
        Assert.assertEquals(0, entities.size());
    }

    /**
     * Each node gets fresh random ids, tier id, machine id and unique local id, so natural keys
     * differ between nodes; the name is the id string.
     */
    private NodeEntity createRandomNode() {
        UuidEntityId id = EntityId.createRandomEntityId(UuidEntityId.class);
        UuidEntityId tierId = EntityId.createRandomEntityId(UuidEntityId.class);

        String name = id.getIdString();
        UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;

        NodeEntity entity = new NodeEntity(id, tierId, name, accountId);
        entity.setType(NodeType.ACTIVEMQ_5X);
        entity.setNumberOfLicenseUnits(7);
        entity.setActive(true);
        entity.setUniqueLocalId("unique id " + UUID.randomUUID().toString());
        entity.setMachineId(new UuidEntityId(UUID.randomUUID().toString()));
        return entity;
    }

    /**
     * Six nodes share one modifiedOn, and two pages with limit 3 at offsets 0 and 3 must each hold
     * 3 nodes. Gathering both pages in a HashSet and finding 6 entries shows that the pages do not
     * overlap and together hold every created node.
     */
    @Test
    public void testGetModifiedBetween() {
        int noOfQueries = 2;
        int limit = 3;
        long modifiedOn = DateTime.now().getMillis();
        List<NodeEntity> nodeEntities = new ArrayList<>();

        for (int i = 0; i < noOfQueries * limit; i++) {
            NodeEntity nodeEntity = createRandomNode();
            nodeEntity.setModifiedOn(modifiedOn);
            nodeEntity.setName("Node"+ (i + 1));
            nodeEntities.add(nodeEntity);
        }
        dao.create(nodeEntities);

        Collection<NodeEntity> retrievedEntities = new HashSet<>();
        for (int i = 0; i < noOfQueries; i++) {
            List<NodeEntity> entitiesModifiedBetweenItr = dao
                    .getEntitiesModifiedBetween(modifiedOn, Long.MAX_VALUE, MdsMetadata.SYSTEM_ACCOUNT_ID, limit, (i *limit));
            Assert.assertEquals(entitiesModifiedBetweenItr.size(), limit, "Incorrect number of entries returned");
            retrievedEntities.addAll(entitiesModifiedBetweenItr);
        }
        Assert.assertEquals(retrievedEntities.size(), nodeEntities.size(), "Incorrect size of retrieved entities");
        Assert.assertTrue(retrievedEntities.containsAll(nodeEntities), "Incorrect retrieved entities");

        // Now lets delete all entities created.
        List<EntityReference<UuidEntityId>> entitiesToDelete = new ArrayList<>();
        for (NodeEntity entity : nodeEntities) {
            entitiesToDelete.add(entity.getEntityReference());
        }
        // Deletes the six nodes this test created; the three from setUpMethod are not in this
        // list.
        dao.delete(entitiesToDelete);
    }

}
