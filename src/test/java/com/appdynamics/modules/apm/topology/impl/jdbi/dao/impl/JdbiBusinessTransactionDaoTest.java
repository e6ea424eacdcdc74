/*
 * Tests the business-transaction DAO against the handle, mock identity client and recorder set up
 * by the shared topology test base. The first test takes one tagged entity through create, single
 * and batch reads by id and by key, tag lookup, update and delete, then checks that getAll returns
 * two newly created entities. Each step in it reads the state left by the step before, so their
 * order matters. The second test creates six entities with one modification time and reads them
 * back in two pages of three, expecting the pages together to hold all six.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;
import org.testng.Assert;
import org.testng.annotations.Test;

public class JdbiBusinessTransactionDaoTest extends BaseJdbiTopologyDaoTest {

    @Test
    public void testBusinessTransactionDao() throws Exception {
        JdbiBusinessTransactionDao businessTransactionDao =
                new JdbiBusinessTransactionDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);

        //create
        BusinessTransactionEntity btEntity = createRandomBTEntity();
        // A random tag name keeps the lookup from matching tags left by other tests, so exactly
        // one entity is expected.
        Tag tag = new Tag("tag_name_" + UUID.randomUUID().toString(), "tag_value", TagType.USER_DEFINED);
        btEntity.addTag(tag);
        // The tag is attached before create, so the later getAllByTag call can find the entity
        // through it.
        businessTransactionDao.create(btEntity);

        //get by id
        BusinessTransactionEntity btEntityRetreived =
                businessTransactionDao.get(btEntity.getEntityReference());
        // Compared with isValueEqual rather than by reference.
        Assert.assertTrue(btEntityRetreived.isValueEqual(btEntity));

        //batch get by id
        Collection<BusinessTransactionEntity> entityCollection =
                businessTransactionDao.get(ImmutableList.of(btEntity.getEntityReference()));
        Assert.assertNotNull(entityCollection);
        Assert.assertTrue(entityCollection.size() == 1);
        btEntityRetreived = entityCollection.iterator().next();
        Assert.assertTrue(btEntityRetreived.isValueEqual(btEntity));

        //get by key
        btEntityRetreived =
                businessTransactionDao.getByNaturalKey(btEntity.getNaturalReference());
        Assert.assertTrue(btEntityRetreived.isValueEqual(btEntity));

        //get all by tag
        entityCollection = businessTransactionDao.getAllByTag(tag);
        Assert.assertNotNull(entityCollection);
        Assert.assertTrue(entityCollection.size() == 1);
        btEntityRetreived = entityCollection.iterator().next();
        Assert.assertTrue(btEntityRetreived.isValueEqual(btEntity));

        //batch get by key
        entityCollection =
                businessTransactionDao.getByNaturalKey(ImmutableList.of(btEntity.getNaturalReference()));
        Assert.assertNotNull(entityCollection);
        Assert.assertTrue(entityCollection.size() == 1);
        btEntityRetreived = entityCollection.iterator().next();
        Assert.assertTrue(btEntityRetreived.isValueEqual(btEntity));

        //test update
        btEntity.setName("newBTName");
        // Both the name and the version change before update, and the re-read must match the
        // entity with both changes.
        btEntity.incrementVersion(systemTime);
        businessTransactionDao.update(btEntity);
        btEntityRetreived =
                businessTransactionDao.get(btEntity.getEntityReference());
        Assert.assertTrue(btEntityRetreived.isValueEqual(btEntity));

        //test delete
        businessTransactionDao.delete(btEntity.getEntityReference());
        // After delete the id lookup must give null, and the tag lookup must give an empty but
        // non-null collection.
        btEntityRetreived = businessTransactionDao.get(btEntity.getEntityReference());
        Assert.assertNull(btEntityRetreived);
        entityCollection = businessTransactionDao.getAllByTag(tag);
        Assert.assertNotNull(entityCollection);
        Assert.assertTrue(entityCollection.isEmpty());

        //get all
        BusinessTransactionEntity bt_00 = createRandomBTEntity();
        businessTransactionDao.create(bt_00);
        BusinessTransactionEntity bt_01 = createRandomBTEntity();
        businessTransactionDao.create(bt_01);

        // getAll can also return entities from other tests, so the loop only checks that both new
        // ones appear, skipping null entries.
        entityCollection = businessTransactionDao.getAll();
        Assert.assertNotNull(entityCollection);

        boolean found_00 = false, found_01 = false;
        for (BusinessTransactionEntity entity : entityCollection) {
            if (entity != null) {
                if (entity.isValueEqual(bt_00)) {
                    found_00 = true;
                } else if (entity.isValueEqual(bt_01)) {
                    found_01 = true;
                }
            }
        }

        Assert.assertTrue(found_00 && found_01);
    }

    private BusinessTransactionEntity createRandomBTEntity() {
        // Every call uses fresh random ids with the same name, btName, under the system account.
        BusinessTransactionEntity btEntity = new BusinessTransactionEntity(
                new UuidEntityId(UUID.randomUUID()), "btName", new UuidEntityId(UUID.randomUUID()), MdsMetadata.SYSTEM_ACCOUNT_ID);
        btEntity.setOriginatingTierId(new UuidEntityId(UUID.randomUUID()));
        btEntity.setCreatedNodeId(new UuidEntityId(UUID.randomUUID()));
        btEntity.setExcluded(false);
        btEntity.setBackground(false);
        btEntity.setEntryPointType("POJO");
        return btEntity;
    }

    @Test
    public void testGetModifiedBetween() {
        JdbiBusinessTransactionDao businessTransactionDao =
                new JdbiBusinessTransactionDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);

        // Two pages of three cover exactly the six entities created below, at offsets 0 and 3.
        final int noOfQueries = 2;
        final int limit = 3;
        long modifiedOn = DateTime.now().getMillis();
        List<BusinessTransactionEntity> btEntities = new ArrayList<BusinessTransactionEntity>();
        for (int i = 0; i < 6; i++) {
            BusinessTransactionEntity btEntity = createRandomBTEntity();
            // All six share one modification time, which puts each of them inside the window
            // queried below, from modifiedOn up to Long.MAX_VALUE.
            btEntity.setModifiedOn(modifiedOn);
            btEntity.setName("Bt" + (i + 1));
            businessTransactionDao.create(btEntity);
            btEntities.add(btEntity);
        }

        // Results from both pages are gathered into a set, and the size and containsAll checks
        // below compare that union with the six created entities.
        Collection<BusinessTransactionEntity> retrievedEntities = new HashSet<BusinessTransactionEntity>();
        for (int i = 0; i < noOfQueries; i++) {
            // Offset i * limit gives 0 and then 3, and each page must hold exactly three entries.
            List<BusinessTransactionEntity> entitiesModifiedBetweenItr = businessTransactionDao.getEntitiesModifiedBetween(modifiedOn, Long.MAX_VALUE, MdsMetadata.SYSTEM_ACCOUNT_ID, (long) limit, i * limit);
            Assert.assertEquals(entitiesModifiedBetweenItr.size(), limit, "Incorrect number of entries returned");
            retrievedEntities.addAll(entitiesModifiedBetweenItr);
        }
        Assert.assertEquals(retrievedEntities.size(), btEntities.size(), "Incorrect size of retrieved entities");
        Assert.assertTrue(retrievedEntities.containsAll(btEntities), "Incorrect retrieved entities");

        List<EntityReference<UuidEntityId>> entitiesToDelete = new ArrayList<EntityReference<UuidEntityId>>();
        for (BusinessTransactionEntity entity : btEntities) {
            entitiesToDelete.add(entity.getEntityReference());
        }
        // Removes the six entities in one batch call, so they are gone before later tests run.
        businessTransactionDao.delete(entitiesToDelete);
    }
}
