/*
 * Runs the JDBI-backed predicate entity DAO against a test schema. It covers create, read, update
 * and delete by entity reference and by natural key, lookup by tag, single and batch internal
 * updates that change tags, optimistic version increments, and locking. Before each test method a
 * new DAO is built from the fixtures the base test class holds: the identity client mock, request
 * context, lifecycle recorder and the shared database handle. Entity names carry a time suffix so
 * their natural keys differ from other rows in the schema. Not every test deletes what it creates,
 * so whole-table reads are checked for containment rather than exact size.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.EntityPredicateEntity;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiEntityPredicateDaoTest extends BaseJdbiDaoTest {
    /**
     * Replaced before every test method, so no DAO state carries over from one test to the next.
     */
    JdbiEntityPredicateEntityDao dao;

    @Override
    @BeforeMethod
    public void setUpMethod() {
        // The base setup runs before the DAO is built, so the constructor gets the handle and
        // other fixtures that setup prepared.
        super.setUpMethod();
        dao = new JdbiEntityPredicateEntityDao(mockIdentityAccessClient, requestContextService,
                lifeCycleStateRecorder, handle);
    }

    @Override
    protected String getSchema() {
      // Every DAO call in this class works against this test schema.
      return "entitystore_test";
    }

    @AfterClass
    public void tearDown() {
        // AfterClass runs once after the last test method, so the handle stays open for every test
        // and is closed only at the end.
        dbi.close(handle);
    }

    @Test
    public void testCrud() {
        // Used only to make the modified ADQL query distinct in the update step below.
        long now = System.currentTimeMillis();
        EntityPredicateEntity entity = createTestEntity();

        dao.create(entity);

        // get 1
        EntityPredicateEntity found = dao.get(entity.getEntityReference());
        Assert.assertNotNull(found);
        // The check relies on EntityPredicateEntity equality, so a round trip through the database
        // must keep every field that equals compares.
        Assert.assertEquals(found, entity);

        EntityPredicateEntity entity2 = createTestEntity();
        EntityPredicateEntity entity3 = createTestEntity();

        // create multiple
        dao.create(ImmutableList.of(entity2, entity3));

        // get multiple
        found = dao.get(entity2.getEntityReference());
        Assert.assertEquals(found, entity2);
        found = dao.get(entity3.getEntityReference());
        Assert.assertEquals(found, entity3);

        // get list 1
        Collection<EntityPredicateEntity> entities = dao.get(ImmutableList.of(entity.getEntityReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 1);
        Assert.assertEquals(entity, entities.iterator().next());

        // lookup 1 by natural key
        found = dao.getByNaturalKey(entity.getNaturalReference());
        Assert.assertNotNull(found);
        Assert.assertEquals(found, entity);

        // lookup list 1 by natural key
        entities = dao.getByNaturalKey(ImmutableList.of(entity.getNaturalReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 1);
        Assert.assertEquals(entity, entities.iterator().next());

        // get list all
        Collection<EntityPredicateEntity> all = dao.getAll();
        Assert.assertNotNull(all);
        // Other tests leave rows in the shared schema, so only a non-empty result and membership
        // can be checked here.
        Assert.assertTrue(all.size() > 0);
        Assert.assertTrue(all.contains(entity));

        // update
        String adqlModified = ("adqlQuery_modified_" + now);
        // The entity is changed in memory and written with update; both lookups below then prove
        // that the stored row and the natural-key index reflect the change.
        entity.setAdqlQuery(adqlModified);
        dao.update(entity);

        // get 1
        found = dao.get(entity.getEntityReference());
        Assert.assertNotNull(found);
        Assert.assertEquals(found, entity);

        // lookup 1 by natural key
        found = dao.getByNaturalKey(entity.getNaturalReference());
        Assert.assertNotNull(found);
        Assert.assertEquals(found, entity);

        // delete 1
        dao.delete(entity.getEntityReference());

        // lookup 1, verify deleted
        found = dao.get(entity.getEntityReference());
        // A missing entity comes back as null from get, not as an exception, and the natural-key
        // lookup behaves the same way below.
        Assert.assertNull(found);

        // lookup 1 by natural key, verify deleted
        found = dao.getByNaturalKey(entity.getNaturalReference());
        Assert.assertNull(found);

        // smoke the debug methods
        try {
            // In this setup the debug SQL helpers are expected to throw; the Assert.fail right
            // after makes the test fail if no exception is thrown.
            dao.getSelectAllSqlWithAllowedList();
            Assert.fail("expected IllegalStateException");
        } catch (IllegalStateException e) {
            // we expect IllegalStateException
        }
        try {
            dao.getSelectAllSqlWithDeniedList();
            Assert.fail("expected IllegalStateException");
        } catch (IllegalStateException e) {
            // we expect IllegalStateException
        }


        // delete multiple
        dao.delete(ImmutableList.of(entity2.getEntityReference(), entity3.getEntityReference()));

        // lookup multiple, verify deleted
        found = dao.get(entity2.getEntityReference());
        Assert.assertNull(found);
        found = dao.get(entity3.getEntityReference());
        Assert.assertNull(found);
    }

    @Test
    public void testTags() {

        long now = System.currentTimeMillis();

        String name = ("originalName_" + now);
        String adql = ("adqlQuery_" + now);
        Tag tag1 = new Tag("tag1_" + now, "val", TagType.USER_DEFINED);
        Tag tag2 = new Tag("tag2_" + now, "val", TagType.USER_DEFINED);

        // Created with no tags, so both tag queries below must return empty collections, not null.
        EntityPredicateEntity entity = new EntityPredicateEntity(name, adql, MdsMetadata.SYSTEM_ACCOUNT_ID);

        // create
        dao.create(entity);

        // get by tag
        Collection<EntityPredicateEntity> all = dao.getAllByTag(tag1);
        Assert.assertNotNull(all);
        Assert.assertEquals(all.size(), 0);
        all = dao.getAllByTag(tag2);
        Assert.assertNotNull(all);
        Assert.assertEquals(all.size(), 0);

        // add first tag
        entity.addTag(tag1);
        // update is what stores a tag added in memory; after it, only tag1 finds the entity.
        dao.update(entity);

        // get by tag
        all = dao.getAllByTag(tag1);
        Assert.assertNotNull(all);
        Assert.assertEquals(all.size(), 1);
        Assert.assertTrue(all.contains(entity));
        all = dao.getAllByTag(tag2);
        Assert.assertNotNull(all);
        Assert.assertEquals(all.size(), 0);

        // refresh the object, update it's tags and update it in the dao
        entity = dao.get(entity.getEntityReference());
        entity.addTag(tag2);
        dao.update(entity);

        // get by tag
        all = dao.getAllByTag(tag1);
        Assert.assertNotNull(all);
        Assert.assertEquals(all.size(), 1);
        Assert.assertTrue(all.contains(entity));
        all = dao.getAllByTag(tag2);
        Assert.assertNotNull(all);
        Assert.assertEquals(all.size(), 1);
        Assert.assertTrue(all.contains(entity));

        // peek inside the tag query method
        try {
            // Like the debug helpers in testCrud, the tag SQL helpers throw IllegalStateException
            // here.
            dao.getSelectAllByTagSqlWithAllowedList(tag1);
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
            // we expect us to throw an exception
        }

        try {
            dao.getSelectAllByTagSqlWithDeniedList(tag1);
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
            // we expect us to throw an exception
        }
    }

    @Test
    public void testBatchGetEntityWithTags() {
        long now = System.currentTimeMillis();

        Tag tag1 = new Tag("tag1_" + now, "val", TagType.USER_DEFINED);
        Tag tag2 = new Tag("tag2_" + now, "val", TagType.USER_DEFINED);

        // create first
        String name1 = ("originalName_" + now);
        String adql1 = ("adqlQuery_" + now);
        EntityPredicateEntity entity1 = new EntityPredicateEntity(name1, adql1, MdsMetadata.SYSTEM_ACCOUNT_ID);

        // add tags
        entity1.addTag(tag1);
        entity1.addTag(tag2);

        // create second
        String name2 = ("originalName_" + now);
        String adql2 = ("adqlQuery_" + now);
        EntityPredicateEntity entity2 = new EntityPredicateEntity(name2, adql2, MdsMetadata.SYSTEM_ACCOUNT_ID);

        // add tags
        entity2.addTag(tag1);
        entity2.addTag(tag2);

        // create list
        dao.create(ImmutableList.of(entity1, entity2));

        // ensure tags were batch retrieved
        Collection<EntityPredicateEntity> entities = dao.get(ImmutableList.of(entity1.getEntityReference(), entity2.getEntityReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 2);

        for (EntityPredicateEntity entity : entities) {
            // Each entity returned by the batch get must carry both tags, and every tag must match
            // tag1 or tag2.
            Assert.assertEquals(2, entity.getTags().size());
            for (Tag tag : entity.getTags()) {
                Assert.assertNotNull(tag);
                Assert.assertTrue(tag.equals(tag1) || tag.equals(tag2));
            }
        }

        Tag tag3 = new Tag("tag3_" + now, "val", TagType.USER_DEFINED);

        UuidEntityId id2 = entity2.getId();
        // Only entity2 gets tag3 before the batch update. Afterwards entity1 has 2 tags and
        // entity2 has 3, which is why the check below uses at least 2.
        entity2.addTag(tag3);

        Collection<EntityPredicateEntity> newEntities = new ArrayList<>();
        newEntities.add(entity1);
        newEntities.add(entity2);

        // lets test batch update entity with tags
        dao.batchUpdateInternal(newEntities);
        // The re-read goes by natural key, so the batch update must keep both natural references
        // able to find the entities.
        entities = dao.getByNaturalKey(ImmutableList.of(entity1.getNaturalReference(), entity2.getNaturalReference()));

        // every entity has at least two tags
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 2);
        for (EntityPredicateEntity entity : entities) {
            Assert.assertTrue(entity.getTags().size() >= 2);

        }

        UuidEntityId id1 = entity1.getId();

        // lets test the update entity with tags
        entity1.addTag(tag3);
        dao.updateInternal(entity1);
        entities = dao.getByNaturalKey(ImmutableList.of(entity1.getNaturalReference(), entity2.getNaturalReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 2);
        for (EntityPredicateEntity entity : entities) {
            Assert.assertEquals(3, entity.getTags().size());
        }
    }

    @Test
    public void testUpdateNoCHanges() {
        long now = System.currentTimeMillis();

        Tag tag1 = new Tag("tag1_" + now, "val", TagType.USER_DEFINED);
        Tag tag2 = new Tag("tag2_" + now, "val", TagType.USER_DEFINED);
        // newTag2 has the same name as tag2 but a new value, while anotherTag2 has a new name and
        // the same new value. This lets the test check a value change and a rename separately.
        Tag newTag2 = new Tag("tag2_" + now, "newVal", TagType.USER_DEFINED);
        Tag anotherTag2 = new Tag("anotherTag2_" + now, "newVal", TagType.USER_DEFINED);

        // create first
        String name1 = ("originalName1_" + now);
        String adql1 = ("adqlQuery_" + now);
        EntityPredicateEntity entity1 = new EntityPredicateEntity(name1, adql1, MdsMetadata.SYSTEM_ACCOUNT_ID);

        // add tags
        entity1.addTag(tag1);
        entity1.addTag(tag2);

        // create second
        String name2 = ("originalName2_" + now);
        String adql2 = ("adqlQuery_" + now);
        EntityPredicateEntity entity2 = new EntityPredicateEntity(name2, adql2, MdsMetadata.SYSTEM_ACCOUNT_ID);

        // add tags
        entity2.addTag(tag1);
        entity2.addTag(tag2);

        // create list
        dao.create(ImmutableList.of(entity1, entity2));

        // batch get
        Collection<EntityPredicateEntity> entities = dao.get(ImmutableList.of(entity1.getEntityReference(), entity2.getEntityReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 2);

        // entity1 has not changed since it was created, so this update must leave each entity with
        // its two tags.
        dao.updateInternal(entity1);

        // ensure tags were batch retrieved
        entities = dao.get(ImmutableList.of(entity1.getEntityReference(), entity2.getEntityReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 2);

        for (EntityPredicateEntity entity : entities) {
            Assert.assertEquals(2, entity.getTags().size());
        }

        Collection<EntityPredicateEntity> newEntities = new ArrayList<>();
        newEntities.add(entity1);
        newEntities.add(entity2);

        // lets test batch update entity with tags
        dao.batchUpdateInternal(newEntities);
        entities = dao.get(ImmutableList.of(entity1.getEntityReference(), entity2.getEntityReference()));

        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 2);
        for (EntityPredicateEntity entity : entities) {
            Assert.assertTrue(entity.getTags().size() == 2);
        }

        // Swaps tag2 for a tag with the same name and a new value. The check below confirms the
        // stored tag named tag2_ now has the value newVal.
        entity2.removeTag(tag2);
        entity2.addTag(newTag2);

        // lets test the update entity with tags
        dao.updateInternal(entity2);

        // ensure tags were batch retrieved
        entities = dao.get(ImmutableList.of(entity1.getEntityReference(), entity2.getEntityReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 2);
        for (EntityPredicateEntity entity : entities) {
            String name = entity.getName();
            Assert.assertNotNull(name);
            if (name.equals(name2)) {
                Set<Tag> set = entity.getTags();
                for (Tag tag : set) {
                    String tagName = tag.getName();
                    Assert.assertNotNull(tagName);

                    if (tagName.equals("tag2_" + now)) {
                        String tagValue = tag.getValue();
                        Assert.assertNotNull(tagValue);
                        Assert.assertEquals(tagValue, "newVal");
                    }
                }
            }
        }

        // Swaps in a tag with a different name. Only this entity's tag list is inspected, by
        // matching on name2.
        entity2.removeTag(newTag2);
        entity2.addTag(anotherTag2);

        // lets test the update entity with tags
        dao.updateInternal(entity2);
        entities = dao.get(ImmutableList.of(entity1.getEntityReference(), entity2.getEntityReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 2);
        // Set only when the renamed tag is found, so the final assert fails if the tag is missing.
        // Without it, the value checks inside the loop would pass with nothing to check.
        boolean bAnotherTag = false;
        for (EntityPredicateEntity entity : entities) {
            String name = entity.getName();
            Assert.assertNotNull(name);
            if (name.equals(name2)) {
                Set<Tag> set = entity.getTags();
                for (Tag tag : set) {
                    String tagName = tag.getName();
                    Assert.assertNotNull(tagName);
                    if (tagName.equals("anotherTag2_" + now)) {
                        String tagValue = tag.getValue();
                        Assert.assertNotNull(tagValue);
                        bAnotherTag = true;
                        Assert.assertEquals(tagValue, "newVal");
                    }
                }
            }
        }
        Assert.assertTrue(bAnotherTag);
    }

    @Test
    public void testVersioning() {
        EntityPredicateEntity entity = createTestEntity();
        dao.create(entity);
        // The first increment succeeds. The second call reuses the same in-memory entity and is
        // expected to throw EntityStoreException.
        dao.incrementVersion(entity);

        try {
            dao.incrementVersion(entity);
            Assert.fail("expected EntityStoreException");
        } catch (EntityStoreException e) {
            // we expect the optimistic locking check to fail, throwing an EntityStoreException
        }
    }

    @Test
    public void testLocking() {
        EntityPredicateEntity entity = createTestEntity();

        try {
            // The entity has not been stored yet, so locking it must throw EntityStoreException.
            dao.lock(entity);
            Assert.fail("Expected EntityStoreException");
        } catch (EntityStoreException e) {
            // we expect us to throw an exception
        }

        dao.create(entity);
        // Once the entity is stored, lock is expected to finish without throwing.
        dao.lock(entity);
    }

    private EntityPredicateEntity createTestEntity() {
        // Nanoseconds, so that entities made one after another have different names (natural keys).
        long now = System.nanoTime();
        // construct
        String name = ("originalName_" + now);
        String adql = ("adqlQuery_" + now);
        // Every test entity belongs to the system account.
        return new EntityPredicateEntity(name, adql, MdsMetadata.SYSTEM_ACCOUNT_ID);
    }

}
