/*
 * Integration tests for JdbiAccountSourceDao on the mds_auth schema, reusing the handle, request
 * context service and mocks from BaseJdbiDaoTest. A new DAO is built before each test method. Each
 * test makes its own AccountSourceEntity with a random id and a time-stamped name, then deletes it
 * and checks that get returns null. The tests cover create, read, update and delete, the round
 * trip of each settable field, and the version number rising by one on each update.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceEntity;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountSourceType;
import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiDaoTest;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiAccountSourceDaoTest extends BaseJdbiDaoTest {
    JdbiAccountSourceDao dao;
    /**
     * Passed as the third constructor argument of every AccountSourceEntity made here.
     */
    final static UuidEntityId SYSTEM_ACCOUNT_UUID = new UuidEntityId("00000000-0000-0000-0000-000000000001");

    @BeforeMethod
    @Override
    public void setUpMethod() {
        super.setUpMethod();
        // Built per test method so that it uses the handle set up by the base method just before.
        dao = new JdbiAccountSourceDao(mockIdentityAccessClient, requestContextService,lifeCycleStateRecorder, handle);
    }

    @Test
    public void testCRUD() throws Exception {
        // A random id keeps each test's row separate from the others in the schema.
        final UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        String name = "Sample Account" + System.currentTimeMillis();
        final AccountSourceEntity accountSourceEntity = new AccountSourceEntity(entityId, name, SYSTEM_ACCOUNT_UUID);
        accountSourceEntity.setType(AccountSourceType.CONTROLLER);

        dao.create(accountSourceEntity);

        AccountSourceEntity retrieved = dao.get(accountSourceEntity.getEntityReference());
        Assert.assertNotNull(retrieved);
        // The stored entity reports the account source type id and the id it was created with.
        Assert.assertEquals(AuthMetadata.AccountSource_ENTITY_TYPE_ID, retrieved.getTypeId());
        Assert.assertEquals(entityId, retrieved.getEntityReference().getId());

        final String updatedName = "Updated Name" + System.currentTimeMillis();
        accountSourceEntity.setName(updatedName);
        // The update goes through the original object, not the retrieved copy; the re-read checks
        // that the new name was stored.
        dao.update(accountSourceEntity);

        retrieved = dao.get(accountSourceEntity.getEntityReference());
        Assert.assertNotNull(retrieved);
        Assert.assertEquals(updatedName, retrieved.getName());

        // A delete followed by a get that returns null confirms the removal.
        dao.delete(retrieved.getEntityReference());
        retrieved = dao.get(accountSourceEntity.getEntityReference());
        Assert.assertNull(retrieved);
    }

    /**
     * Sets description, URL, type and display name, then checks that each of them, along with id
     * and name, comes back unchanged after a create and get.
     */
    @Test
    public void testFieldMappings() throws Exception {
        final UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        String name = "Sample Account" + System.currentTimeMillis();
        final AccountSourceEntity accountSourceEntity = new AccountSourceEntity(entityId, name, SYSTEM_ACCOUNT_UUID);
        accountSourceEntity.setDescription("test");
        accountSourceEntity.setUrl("http:localhost:8080/controller");
        accountSourceEntity.setType(AccountSourceType.CONTROLLER);
        accountSourceEntity.setDisplayName("test");

        dao.create(accountSourceEntity);

        AccountSourceEntity retrieved = dao.get(accountSourceEntity.getEntityReference());
        Assert.assertNotNull(retrieved);
        Assert.assertEquals(AuthMetadata.AccountSource_ENTITY_TYPE_ID, retrieved.getTypeId());

        Assert.assertEquals(accountSourceEntity.getId(), retrieved.getId());
        Assert.assertEquals(accountSourceEntity.getName(), retrieved.getName());
        Assert.assertEquals(accountSourceEntity.getDescription(), retrieved.getDescription());
        Assert.assertEquals(accountSourceEntity.getType(), retrieved.getType());
        Assert.assertEquals(accountSourceEntity.getUrl(), retrieved.getUrl());
        Assert.assertEquals(accountSourceEntity.getDisplayName(), retrieved.getDisplayName());

        dao.delete(retrieved.getEntityReference());
        retrieved = dao.get(accountSourceEntity.getEntityReference());
        Assert.assertNull(retrieved);
    }

    /**
     * Traces the version: 0 after create, 1 after the first update and 2 after the second, each
     * update made on the freshly read copy.
     */
    @Test
    public void testEntityVersioning() throws Exception {
        final UuidEntityId entityId = new UuidEntityId(UUID.randomUUID());
        String name = "Sample Account" + System.currentTimeMillis();
        final AccountSourceEntity accountSourceEntity = new AccountSourceEntity(entityId, name, SYSTEM_ACCOUNT_UUID);
        accountSourceEntity.setType(AccountSourceType.CONTROLLER);

        dao.create(accountSourceEntity);

        AccountSourceEntity retrieved = dao.get(accountSourceEntity.getEntityReference());
        Assert.assertEquals(retrieved.getVersion(), 0l);

        //First update
        String updatedName = "Updated Name" + System.currentTimeMillis();
        retrieved.setName(updatedName);
        dao.update(retrieved);

        retrieved = dao.get(accountSourceEntity.getEntityReference());
        Assert.assertNotNull(retrieved);
        Assert.assertEquals(retrieved.getVersion(), 1l);

        //Scenario where the original entity is no longer relevant
        updatedName = "Updated Name2" + System.currentTimeMillis();
        // Updates the copy read after the first update, which carries version 1, rather than the
        // original object.
        retrieved.setName(updatedName);
        dao.update(retrieved);

        retrieved = dao.get(accountSourceEntity.getEntityReference());
        Assert.assertNotNull(retrieved);
        Assert.assertEquals(retrieved.getVersion(), 2l);

        dao.delete(retrieved.getEntityReference());
        retrieved = dao.get(accountSourceEntity.getEntityReference());
        Assert.assertNull(retrieved);
    }

    /**
     * Points the inherited test setup at the mds_auth schema, as the other DAO tests here do.
     */
    @Override
    protected String getSchema() {
        return "mds_auth";
    }
}
