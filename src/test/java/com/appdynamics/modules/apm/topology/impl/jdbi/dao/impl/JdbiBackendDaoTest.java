/*
 * Exercises a JDBI-backed DAO for backend entities using the handle and services inherited from
 * the base test class, in one create–read–update–delete cycle followed by a list-all check. A
 * single entity carrying a user-defined tag is created, then read back by entity reference, by a
 * list of references, by natural key singly and in a list, and by tag, each result compared field
 * by field with isValueEqual. It is then renamed, version-bumped, updated and re-read, and finally
 * deleted and shown absent both by reference and by tag.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendEntity;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.Test;

public class JdbiBackendDaoTest extends BaseJdbiTopologyDaoTest {

  @Test
  public void testBackendDao() throws Exception {
    final JdbiBackendDao dao = new JdbiBackendDao(
        mockIdentityAccessClient,
        requestContextService,
        lifeCycleStateRecorder,
        handle);

    BackendEntity backendEntity = createRandomBackendEntity();

    // A random tag value makes it unlikely that other rows share this tag, which the exact
    // size-one checks on getAllByTag rely on.
    final Tag tag = new Tag("tag_name", UUID.randomUUID().toString(), TagType.USER_DEFINED);
    backendEntity.addTag(tag);
    dao.create(backendEntity);

    BackendEntity entityRetrieved = dao.get(backendEntity.getEntityReference());
    Assert.assertNotNull(entityRetrieved);
    Assert.assertTrue(entityRetrieved.isValueEqual(backendEntity));

    Collection<BackendEntity> entities = dao.get(ImmutableList.of(backendEntity.getEntityReference()));
    Assert.assertNotNull(entities);
    Assert.assertEquals(entities.size(), 1);
    Assert.assertTrue(entities.iterator().next().isValueEqual(backendEntity));

    entityRetrieved = dao.getByNaturalKey(backendEntity.getNaturalReference());
    Assert.assertNotNull(entityRetrieved);
    Assert.assertTrue(entityRetrieved.isValueEqual(backendEntity));

    entities = dao.getAllByTag(tag);
    Assert.assertNotNull(entities);
    Assert.assertEquals(entities.size(), 1);
    Assert.assertTrue(entities.iterator().next().isValueEqual(backendEntity));

    entities = dao.getByNaturalKey(ImmutableList.of(backendEntity.getNaturalReference()));
    Assert.assertNotNull(entities);
    Assert.assertEquals(entities.size(), 1);
    Assert.assertTrue(entities.iterator().next().isValueEqual(backendEntity));

    // Test update and delete
    backendEntity.setName("newName");
    // The version is advanced with the inherited systemTime before update, so the re-read entity
    // must match both the new name and the new version.
    backendEntity.incrementVersion(systemTime);
    dao.update(backendEntity);
    entityRetrieved = dao.get(backendEntity.getEntityReference());
    Assert.assertTrue(entityRetrieved.isValueEqual(backendEntity));

    dao.delete(backendEntity.getEntityReference());
    entityRetrieved = dao.get(backendEntity.getEntityReference());
    Assert.assertNull(entityRetrieved);

    // After delete, a tag lookup is expected to return an empty collection rather than null.
    entities = dao.getAllByTag(tag);
    Assert.assertNotNull(entities);
    Assert.assertTrue(entities.isEmpty());

    // Test get all
    final BackendEntity entity_00 = createRandomBackendEntity();
    dao.create(entity_00);
    final BackendEntity entity_01 = createRandomBackendEntity();
    dao.create(entity_01);

    entities = dao.getAll();
    Assert.assertNotNull(entities);
    // getAll may also return rows left by other tests, so the loop only checks that both new
    // entities are present instead of asserting a size, skipping null entries.
    boolean found_00 = false;
    boolean found_01 = false;
    for (BackendEntity entity : entities) {
      if (entity != null) {
        if (entity.isValueEqual(entity_00)) {
          found_00 = true;
        }
        else if (entity.isValueEqual(entity_01)) {
          found_01 = true;
        }
      }
    }
    Assert.assertTrue(found_00);
    Assert.assertTrue(found_01);
  }

  /**
   * The two constructor ids, tier id and node id are random per call under the system account,
   * while every other field is a fixed string, so separate entities differ only in their ids.
   */
  private BackendEntity createRandomBackendEntity() {
    BackendEntity entity = new BackendEntity(
        new UuidEntityId(UUID.randomUUID()),
        new UuidEntityId(UUID.randomUUID()),
        MdsMetadata.SYSTEM_ACCOUNT_ID);
    entity.setTierId(new UuidEntityId(UUID.randomUUID()));
    entity.setNodeId(new UuidEntityId(UUID.randomUUID()));
    entity.setName("backendName");
    entity.setExitPointType("exit");
    entity.setExitPointSubtype("exitsub");
    entity.setIdentifierProperties("idProp");
    entity.setDiscovered("discovered");

    return entity;
  }
}
