/*
 * Round-trips memory pool entities through a JdbiMemoryPoolDao built on the handle and services
 * set up by BaseJdbiTopologyDaoTest. One test covers create, get by id, update, get by natural
 * key, tag lookup and delete for one entity. The other covers the same path in batches of three.
 * Both keep the local entity's version in step with the database's version + 1 on update so that
 * isValueEqual comparisons hold.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MemoryPoolEntity;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class JdbiMemoryPoolDaoTest extends BaseJdbiTopologyDaoTest {

    /**
     * Delegates to the base class, which supplies the handle, requestContextService and
     * lifeCycleStateRecorder fields used below.
     */
    @BeforeClass
    public void setUp() {
        super.setUp();
    }

    @Test
    public void testMemoryPoolEntityDao() throws Exception {
        // The identity access client is passed as null. The test only drives CRUD and tag paths.
        JdbiMemoryPoolDao memoryPoolDao = new JdbiMemoryPoolDao(null,
                requestContextService, lifeCycleStateRecorder, handle);

        // create, get, delete
        MemoryPoolEntity memoryPoolEntity = new MemoryPoolEntity(new UuidEntityId(UUID.randomUUID()),
                "TestMemoryPool:" + System.currentTimeMillis(), MdsMetadata.SYSTEM_ACCOUNT_ID);
        memoryPoolEntity.setCreatedOn(System.currentTimeMillis());
        // Version starts at 1, so after one update the stored row is expected at version 2.
        memoryPoolEntity.setVersion(1L);
        // add tags
        Tag tag = new Tag("tag11", UUID.randomUUID().toString(), TagType.USER_DEFINED);

        // The tag is attached before create, so the later getAllByTag call can find this entity by
        // its random tag value.
        memoryPoolEntity.addTag(tag);
        // create and retrieve by id
        memoryPoolDao.create(memoryPoolEntity);
        MemoryPoolEntity retrieved = memoryPoolDao.get(memoryPoolEntity.getEntityReference());
        ObjectMapper mapper = new ObjectMapper();
        System.out.println(mapper.writeValueAsString(memoryPoolEntity));
        System.out.println(mapper.writeValueAsString(retrieved));
        Assert.assertNotNull(retrieved);
        Assert.assertTrue(memoryPoolEntity.isValueEqual(retrieved));

        // update and retrieve by key
        memoryPoolEntity.setName("TestMemoryPool" + System.currentTimeMillis());
        memoryPoolDao.update(memoryPoolEntity);
        // UPDATE_SQL stored version + 1, so the local copy is bumped from 1 to 2 before being
        // compared with what is read back.
        memoryPoolEntity.setVersion(memoryPoolEntity.getVersion() + 1L);
        retrieved = memoryPoolDao.get(memoryPoolEntity.getEntityReference());
        Assert.assertNotNull(retrieved);
        Assert.assertTrue(memoryPoolEntity.isValueEqual(retrieved));
        retrieved = memoryPoolDao.getByNaturalKey(memoryPoolEntity.getNaturalReference());
        Assert.assertNotNull(retrieved);
        Assert.assertTrue(memoryPoolEntity.isValueEqual(retrieved));

        Collection<MemoryPoolEntity> withTag = memoryPoolDao.getAllByTag(tag);
        Assert.assertNotNull(withTag);
        // The tag value is a random UUID, so exactly this one entity should carry it.
        Assert.assertEquals(withTag.size(), 1);
        Assert.assertTrue(withTag.contains(memoryPoolEntity));

        // delete and check
        MemoryPoolEntity forDelete = memoryPoolEntity;
        memoryPoolDao.delete(forDelete.getEntityReference());

        retrieved = memoryPoolDao.get(memoryPoolEntity.getEntityReference());
        // After delete, a single get returns null rather than throwing.
        Assert.assertNull(retrieved);

        withTag = memoryPoolDao.getAllByTag(tag);
        Assert.assertNotNull(withTag);
        // The tag query joins on the pool row, so once the pool is deleted the result is an empty
        // collection, not null.
        Assert.assertTrue(withTag.isEmpty());
    }

    @Test
    public void testMemoryPoolDao_BatchCRUD() {
        JdbiMemoryPoolDao memoryPoolDao = new JdbiMemoryPoolDao(null, requestContextService, lifeCycleStateRecorder, handle);

        Tag tag = new Tag("tag1", UUID.randomUUID().toString(), TagType.USER_DEFINED);

        int batchSize = 3;
        List<MemoryPoolEntity> memoryPoolEntities = new ArrayList<MemoryPoolEntity>(batchSize);

        // bulk create
        for (int i = 0; i < batchSize; i++) {
            MemoryPoolEntity memoryPoolEntity = new MemoryPoolEntity(new UuidEntityId(UUID.randomUUID()), "TestMemoryPool:" + System.currentTimeMillis(), MdsMetadata.SYSTEM_ACCOUNT_ID);
            // Names are replaced with random UUIDs so that three entities created within the same
            // millisecond do not share a natural key.
            memoryPoolEntity.setName(UUID.randomUUID().toString());
            memoryPoolEntity.setCreatedOn(System.currentTimeMillis());
            memoryPoolEntity.setVersion(1L);
            memoryPoolEntity.addTag(tag);
            memoryPoolEntities.add(memoryPoolEntity);
        }

        memoryPoolDao.create(memoryPoolEntities);

        // check created
        for (MemoryPoolEntity entity : memoryPoolEntities) {
            MemoryPoolEntity retrieved = memoryPoolDao.get(entity.getEntityReference());
            Assert.assertNotNull(retrieved);
            Assert.assertTrue(entity.isValueEqual(retrieved));

            // change to verify update
            entity.setName(entity.getName() + "1");
        }

        // bulk update
        memoryPoolDao.update(memoryPoolEntities);
        // References are collected during the update check, after the version bump, so the bulk
        // lookups compare against current values.
        List<EntityReference<UuidEntityId>> memoryPoolReferences = new ArrayList<EntityReference<UuidEntityId>>(batchSize);
        List<EntityNaturalReference<AccountAndNameNaturalKey>> memoryPoolNaturalReferences = new ArrayList<EntityNaturalReference<AccountAndNameNaturalKey>>(batchSize);

        // check updated
        for (MemoryPoolEntity entity : memoryPoolEntities) {
            // Each entity went from version 1 to 2 in the bulk update, mirroring the version + 1
            // in UPDATE_SQL.
            entity.setVersion(entity.getVersion() + 1L);
            MemoryPoolEntity retrieved = memoryPoolDao.get(entity.getEntityReference());
            Assert.assertNotNull(retrieved);
            Assert.assertTrue(entity.isValueEqual(retrieved));

            memoryPoolReferences.add(entity.getEntityReference());
            memoryPoolNaturalReferences.add(entity.getNaturalReference());
        }

        // bulk get
        Collection<MemoryPoolEntity> retrievedEntities = memoryPoolDao.get(memoryPoolReferences);
        Assert.assertNotNull(retrievedEntities);
        Assert.assertEquals(retrievedEntities.size(), batchSize);
        // Order-free comparison, because bulk get does not promise the input order.
        Assert.assertEqualsNoOrder(retrievedEntities.toArray(), memoryPoolEntities.toArray());

        // Natural-key lookup runs through getSelectByKeysSql with three distinct names, expanding
        // to three numbered placeholders.
        retrievedEntities = memoryPoolDao.getByNaturalKey(memoryPoolNaturalReferences);
        Assert.assertNotNull(retrievedEntities);
        Assert.assertEquals(retrievedEntities.size(), batchSize);

        Assert.assertEqualsNoOrder(retrievedEntities.toArray(), memoryPoolEntities.toArray());

        // All three entities share the one tag, so the grouped tag query should return each of
        // them once.
        retrievedEntities = memoryPoolDao.getAllByTag(tag);
        Assert.assertNotNull(retrievedEntities);
        Assert.assertEquals(retrievedEntities.size(), batchSize);
        Assert.assertEqualsNoOrder(retrievedEntities.toArray(), memoryPoolEntities.toArray());


        // bulk delete

        memoryPoolDao.delete(memoryPoolReferences);
        retrievedEntities = memoryPoolDao.get(memoryPoolReferences);
        // Bulk get after bulk delete yields an empty collection rather than null.
        Assert.assertEquals(retrievedEntities.size(), 0);
    }
}
