/*
 * Runs the thread DAO through one full lifecycle using the handle and services of the base test.
 * It creates a tagged thread and reads it back by id, by id list, by natural key, by tag and by
 * key list. It then updates and deletes it, and finally checks getAll and a batch natural-key
 * lookup. Steps reuse the same entity and tag in order, so each step depends on the ones before
 * it, and isValueEqual requires every persisted field to survive a round trip.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ThreadEntity;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.Test;

public class JdbiThreadDaoTest extends BaseJdbiTopologyDaoTest {

  @Test
  public void testThreadDao() throws Exception {
    JdbiThreadDao dao = new JdbiThreadDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);

    // Test create and get
    ThreadEntity entity = getRandomThread();

    // Test tag association
    Tag tag = new Tag("thread_tag", UUID.randomUUID().toString(), TagType.USER_DEFINED);
    // The tag is attached before create, so the association that getAllByTag finds later is stored
    // with the entity.
    entity.addTag(tag);
    dao.create(entity);
    ThreadEntity entityRetrieved = dao.get(entity.getEntityReference());
    Assert.assertNotNull(entityRetrieved);
    Assert.assertTrue(entityRetrieved.isValueEqual(entity));

    // Test get by entity references
    Collection<ThreadEntity> entityCollection = dao.get(ImmutableList.of(entity.getEntityReference()));
    Assert.assertNotNull(entityCollection);
    Assert.assertTrue(entityCollection.size() == 1);
    Assert.assertTrue(entityCollection.iterator().next().isValueEqual(entity));

    entityRetrieved = dao.getByNaturalKey(entity.getNaturalReference());
    Assert.assertNotNull(entityRetrieved);
    Assert.assertTrue(entityRetrieved.isValueEqual(entity));

    entityCollection = dao.getAllByTag(tag);
    Assert.assertNotNull(entityCollection);
    Assert.assertTrue(entityCollection.size() == 1);
    Assert.assertTrue(entityCollection.iterator().next().isValueEqual(entity));

    entityCollection = dao.getByNaturalKey(ImmutableList.of(entity.getNaturalReference()));
    Assert.assertNotNull(entityCollection);
    Assert.assertTrue(entityCollection.size() == 1);
    Assert.assertTrue(entityCollection.iterator().next().isValueEqual(entity));

    // Test update
    entity.setName("newName");
    // Bumping the version changes a stored column, so the comparison after update also checks that
    // the version was written.
    entity.incrementVersion(systemTime);
    dao.update(entity);
    entityRetrieved = dao.get(entity.getEntityReference());
    Assert.assertTrue(entityRetrieved.isValueEqual(entity));

    // Test delete
    dao.delete(entity.getEntityReference());
    entityRetrieved = dao.get(entity.getEntityReference());
    Assert.assertNull(entityRetrieved);
    // Again test that tag association is broken after delete
    entityCollection = dao.getAllByTag(tag);
    Assert.assertNotNull(entityCollection);
    Assert.assertTrue(entityCollection.isEmpty());

    // getAll test
    ThreadEntity t_00 = getRandomThread();
    dao.create(t_00);
    ThreadEntity t_01 = getRandomThread();
    dao.create(t_01);
    // getAll may return threads besides these two, so the loop searches for both instead of
    // comparing sizes, and it skips null entries.
    entityCollection = dao.getAll();
    Assert.assertNotNull(entityCollection);
    boolean found_00 = false;
    boolean found_01 = false;
    for (ThreadEntity t : entityCollection) {
      if (null == t) {
        continue;
      }
      if (t.isValueEqual(t_00)) {
        found_00 = true;
      } else if (t.isValueEqual(t_01)) {
        found_01 = true;
      }
    }
    Assert.assertTrue(found_00);
    Assert.assertTrue(found_01);

    // A batch lookup of several keys finds each requested thread, and only those
    Assert.assertEquals(dao.getByNaturalKey(ImmutableList.of(t_00.getNaturalReference(), t_01.getNaturalReference())).size(), 2);
    // The thread other shares the tier of t_01 but is named "other". The requested tiers are {tier
    // of t_00, tier of t_01} and the names are {"name", "other"}, so the IN lists alone would also
    // match t_01 through the pair (tier of t_01, "name"). Expecting 1 shows that only the
    // requested pairs come back.
    ThreadEntity other = new ThreadEntity(new UuidEntityId(UUID.randomUUID()), "other", t_01.getTierId(), MdsMetadata.SYSTEM_ACCOUNT_ID);
    Assert.assertEquals(dao.getByNaturalKey(ImmutableList.of(t_00.getNaturalReference(), other.getNaturalReference())).size(), 1);
  }

  private ThreadEntity getRandomThread() {
    // Every call uses the name "name" with a fresh random tier id, so the natural keys of these
    // threads differ only by tier.
    return new ThreadEntity(new UuidEntityId(UUID.randomUUID()), "name", new UuidEntityId(UUID.randomUUID()), MdsMetadata.SYSTEM_ACCOUNT_ID);
  }
}
