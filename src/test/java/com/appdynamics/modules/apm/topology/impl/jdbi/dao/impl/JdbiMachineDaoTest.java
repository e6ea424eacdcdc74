/*
 * Tests JdbiMachineDao against the handle and mocks prepared by BaseJdbiTopologyDaoTest. Before
 * each test method, setUpMethod creates three machines with random UUID ids and names, one on its
 * own and two in a batch, and gives the first a tag with a random value. testMachineDao then
 * checks single and batch get, lookup by tag and by natural key, single and batch delete, and an
 * update that renames a machine. It ends by deleting every machine getAll returns and asserting
 * none remain.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineEntity;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiMachineDaoTest extends BaseJdbiTopologyDaoTest {

    private JdbiMachineDao dao;

    private MachineEntity entity;
    private MachineEntity entity2;
    private MachineEntity entity3;

    private Tag tag;

    @Override
    @BeforeMethod
    public void setUpMethod() {
        super.setUpMethod();
        // super.setUpMethod must run first because it supplies the handle, recorder and mocks used
        // here.
        dao = new JdbiMachineDao(mockIdentityAccessClient, requestContextService,
                lifeCycleStateRecorder, handle);

        String random = UUID.randomUUID().toString();
        // The random value makes this tag unique to the run, which is what lets testMachineDao
        // expect exactly one machine for it.
        tag = new Tag("tag1", random, TagType.USER_DEFINED);

        entity = createRandomMachine();
        // The tag is added before create so that it is stored with the first machine.
        entity.addTag(tag);
        dao.create(entity);

        entity2 = createRandomMachine();
        entity.addTag(new Tag("tag2", random, TagType.USER_DEFINED));
        entity3 = createRandomMachine();
        entity.addTag(new Tag("tag3", random, TagType.USER_DEFINED));

        // Exercises the batch create path; the gets below confirm both machines were written.
        dao.create(ImmutableList.of(entity2, entity3));

        // make sure that the creation worked
        MachineEntity found = dao.get(entity2.getEntityReference());
        compareEntities(entity2, found);

        found = dao.get(entity3.getEntityReference());
        compareEntities(entity3, found);
    }

    @Test
    public void testMachineDao() throws Exception {
        // make sure that the creation worked
        MachineEntity retrieved = dao.get(entity.getEntityReference());
        compareEntities(entity, retrieved);

        // test getAllByTag
        Collection<MachineEntity> entitiesWithTag = dao.getAllByTag(tag);
        Assert.assertNotNull(entitiesWithTag);
        Assert.assertEquals(entitiesWithTag.size(), 1);
        Assert.assertTrue(entitiesWithTag.contains(entity));

        // test getByNaturalKey
        retrieved = dao.getByNaturalKey(entity.getNaturalReference());
        compareEntities(entity, retrieved);

        // test get multiple
        Collection<EntityReference<UuidEntityId>> entityReferences =
                ImmutableList.of(
                        entity.getEntityReference(),
                        entity2.getEntityReference(),
                        entity3.getEntityReference());
        Collection<MachineEntity> entities = dao.get(entityReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 3);

        // test getByNaturalKey with multiple
        Collection<EntityNaturalReference<NameNaturalKey>> naturalReferences =
                ImmutableList.of(
                        entity.getNaturalReference(),
                        entity2.getNaturalReference(),
                        entity3.getNaturalReference()
                );
        entities = dao.getByNaturalKey(naturalReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 3);

        // delete the entity and make sure deletion worked
        dao.delete(entity.getEntityReference());
        MachineEntity found = dao.get(entity.getEntityReference());
        Assert.assertNull(found);

        // delete multiple and make sure deletion worked
        dao.delete(entityReferences);
        entities = dao.get(entityReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 0);

        // create a machine and give it a different name
        entity = createRandomMachine();
        dao.create(entity);

        String newName = "testMachine_updated_" + UUID.randomUUID().toString();
        // Only the in-memory object changes here. The natural reference follows the new name, so
        // the lookup below finds nothing until update stores it.
        entity.setName(newName);

        // make sure the get by new name returns nothing before the update
        found = dao.getByNaturalKey(entity.getNaturalReference());
        Assert.assertNull(found);

        // update the entity and make sure it worked
        entity.incrementVersion(systemTime);
        // The version is raised with the base class's systemTime before calling update.
        dao.update(entity);

        // retrieve the entity by entity id
        entity = dao.get(entity.getEntityReference());

        // make sure that retrieving the entity by the new name works
        found = dao.getByNaturalKey(entity.getNaturalReference());
        compareEntities(entity, found);

        // make sure the get all returns the remaining machines
        entities = dao.getAll();
        Assert.assertNotNull(entities);
        // At least the renamed machine remains, so only a non-empty result is asserted.
        Assert.assertTrue(entities.size() > 0);

        // clean up before ending the test
        for (MachineEntity remainingEntity : entities) {
            dao.delete(remainingEntity.getEntityReference());
        }

        // make sure there's nothing left
        entities = dao.getAll();
        Assert.assertNotNull(entities);
        Assert.assertEquals(0, entities.size());
    }

    /**
     * The same UUID string is used for the entity id and as the name suffix. Every machine is
     * created in MdsMetadata.SYSTEM_ACCOUNT_ID.
     */
    private MachineEntity createRandomMachine() {
        String random = UUID.randomUUID().toString();
        String name = "testMachine_" + random;
        return new MachineEntity(EntityId.createEntityId(random, UuidEntityId.class),
                true, name, MdsMetadata.SYSTEM_ACCOUNT_ID);
    }
}
