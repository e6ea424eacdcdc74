/*
 * Exercises JdbiTierDao against a real JDBI handle supplied by the base test class. Before each
 * test, one tier is created on its own and two more are created in a batch, and the two
 * batch-created tiers are read back and compared. The main test then walks through get by
 * reference, by tag and by natural key, in single and batch form, and covers delete, update and
 * getAll. A second test pages through tiers by modification time.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.modules.apm.topology.model.TierType;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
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

/**
 * The TierDao test for the jdbi real implementation
 */
public class JdbiTierDaoTest extends BaseJdbiTopologyDaoTest {
    /**
     * Rebuilt before every test method on the handle that the base class has just set up.
     */
    private JdbiTierDao dao;

    private TierEntity entity;
    private TierEntity entity2;
    private TierEntity entity3;
    /**
     * Attached only to the first tier, so a tag query should return that tier alone.
     */
    private Tag tag;

    @BeforeMethod
    @Override
    public void setUpMethod() {
        // Must run first, because it initializes the handle, recorder and clients that the DAO
        // constructor uses.
        super.setUpMethod();
        dao = new JdbiTierDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);

        // Gives the tag a value unique to this run, so tag lookups cannot match tiers from other
        // runs.
        String random = UUID.randomUUID().toString();

        //create 3 tiers
        tag = new Tag("tag1", random, TagType.USER_DEFINED);
        entity = createRandomTier();
        entity.addTag(tag);
        // Stores the first tier through the single-entity create path.
        dao.create(entity);

        entity2 = createRandomTier();
        entity.addTag(new Tag("tag2", random, TagType.USER_DEFINED));

        entity3 = createRandomTier();
        entity.addTag(new Tag("tag3", random, TagType.USER_DEFINED));

        // Stores the other two tiers through the batch create path, so both create paths are
        // covered.
        dao.create(ImmutableList.of(entity2, entity3));

        // Reading back right after the batch insert checks that each row round-trips with every
        // field intact.
        TierEntity found = dao.get(entity2.getEntityReference());
        compareEntities(entity2, found);

        found = dao.get(entity3.getEntityReference());
        compareEntities(entity3, found);
    }

    @Test
        public void testTierDao() throws Exception {

        TierEntity retrieved;
        // test get with reference
        retrieved = dao.get(entity.getEntityReference());
        compareEntities(entity, retrieved);

        //test get all with tag query criteria
        Collection<TierEntity> entitiesWithTag = dao.getAllByTag(tag);
        Assert.assertNotNull(entitiesWithTag);
        // Exactly one tier carries the tag created in setup, so the expected count is 1.
        Assert.assertEquals(entitiesWithTag.size(), 1);
        Assert.assertTrue(entitiesWithTag.contains(entity));

        // test getByNaturalKey
        retrieved = dao.getByNaturalKey(entity.getNaturalReference());
        // Looks up the same tier by natural key instead of by id and expects an equal result.
        compareEntities(entity, retrieved);

        // test batch get with reference
        Collection<EntityReference<UuidEntityId>> entityReferences = ImmutableList.of(entity.getEntityReference(), entity2.getEntityReference(), entity3.getEntityReference());
        Collection<TierEntity> entities = dao.get(entityReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 3);

        //test batch get with natural reference
        Collection<EntityNaturalReference<ApplicationIdScopedNameNaturalKey>> naturalReferences = ImmutableList.of(entity.getNaturalReference(), entity2.getNaturalReference(), entity3.getNaturalReference());
        // The batch natural-key lookup must resolve all three references, the same as the batch id
        // lookup above.
        entities = dao.getByNaturalKey(naturalReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 3);

        // test delete
        dao.delete(entity.getEntityReference());
        TierEntity found = dao.get(entity.getEntityReference());
        // A deleted id yields null from get rather than an exception.
        Assert.assertNull(found);

        // This batch still includes the tier already deleted above, so deleting an absent
        // reference must not fail the call.
        dao.delete(entityReferences);
        entities = dao.get(entityReferences);
        Assert.assertNotNull(entities);
        // A batch get with no matches returns an empty collection rather than null.
        Assert.assertEquals(entities.size(), 0);

        // test update
        entity = createRandomTier();
        dao.create(entity);

        final String newName = "testNode_updated_" + UUID.randomUUID().toString();
        // Advances the version using the base class's systemTime before the renamed entity is
        // written back.
        entity.incrementVersion(systemTime);
        entity.setName(newName);
        dao.update(entity);
        //test get
        entity = dao.get(entity.getEntityReference());
        // The natural key is taken from the stored copy, so this lookup must find the tier under
        // its new name.
        found = dao.getByNaturalKey(entity.getNaturalReference());
        compareEntities(entity, found);

        entities = dao.getAll();
        Assert.assertNotNull(entities);
        // The tier created just above should still exist, so the list cannot be empty.
        Assert.assertTrue(entities.size() > 0);

        // Deletes every tier the DAO returns, not only the ones this test made, so the final count
        // can be asserted as zero.
        for (TierEntity remainingEntity : entities) {
            dao.delete(remainingEntity.getEntityReference());
        }

        entities = dao.getAll();
        Assert.assertNotNull(entities);
        Assert.assertEquals(0, entities.size());
    }

        /**
         * Every tier gets a random id and belongs to the system account, so repeated calls never
         * clash on id.
         */
        private TierEntity createRandomTier() {
            TierEntity tier = new TierEntity(UUID.randomUUID().toString(), new UuidEntityId(UUID.randomUUID()), MdsMetadata.SYSTEM_ACCOUNT_ID);
            tier.setType(TierType.APPLICATION_SERVER);
            tier.setName("test name");
            tier.setDescription("test description");
            tier.setScalingEnabled(true);
            tier.setVisualization("test visual");
            // The numeric fields get distinct values, so compareEntities would catch two of these
            // columns being swapped.
            tier.setMatchPointConfigChangeTimestamp(7777L);
            tier.setDiscoveredBtLimit(8888);
            tier.setBtTimestampMs(9999L);

            return tier;
        }

    @Test
    public void testGetModifiedBetween() {
        // Two pages of 3 cover the 6 tiers created below: the first query uses offset 0 and the
        // second uses offset 3.
        int noOfQueries = 2;
        int limit = 3;
        long modifiedOn = DateTime.now().getMillis();
        List<TierEntity> tierEntities = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            TierEntity tierEntity = createRandomTier();
            // All six tiers share one modifiedOn, so a window starting at that instant includes
            // each of them.
            tierEntity.setModifiedOn(modifiedOn);
            tierEntity.setName("Tier" + (i+1));

            tierEntities.add(tierEntity);
        }
        dao.create(tierEntities);

        // A set collects the pages, so a tier returned on both pages would count once and leave
        // the total below 6.
        Collection<TierEntity> retrievedEntities = new HashSet<>();
        for (int i = 0; i < noOfQueries; i++) {
            List<TierEntity> entitiesModifiedBetweenItr =
                    dao.getEntitiesModifiedBetween(modifiedOn, Long.MAX_VALUE, MdsMetadata.SYSTEM_ACCOUNT_ID, Long.valueOf(limit), i * limit);
            Assert.assertEquals(entitiesModifiedBetweenItr.size(), 3, "Incorrect number of entries returned");
            retrievedEntities.addAll(entitiesModifiedBetweenItr);
        }
        Assert.assertEquals(retrievedEntities.size(), tierEntities.size(), "Incorrect size of retrieved entities");
        // Checks that the two pages together return the same tiers that were created, not just the
        // same number of them.
        Assert.assertTrue(retrievedEntities.containsAll(tierEntities), "Incorrect retrieved entities");
        List<EntityReference<UuidEntityId>> entitiesToDelete = new ArrayList<>();
        for (TierEntity entity : tierEntities) {
            entitiesToDelete.add(entity.getEntityReference());
        }
        // Removes the six tiers so that they do not affect other tests that list or count tiers.
        dao.delete(entitiesToDelete);
    }
}
