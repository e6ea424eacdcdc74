/*
 * Tests the JDBI-backed API key DAO against a real database handle supplied by the base test
 * class, covering create, lookup, update, soft and hard delete, and the uniqueness and non-null
 * rules on stored keys. Each test builds entities with createRandomEntity, writes them through the
 * DAO and reads them back, comparing with equals or isValueEqual. Every entity is placed in the
 * system account, so per-account uniqueness checks all apply within one account. setUpMethod runs
 * before each test and empties the table, so tests do not see one another's rows.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiKeyEntity;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiApiKeyDaoTest extends BaseAuthJdbiDaoTest {

    private JdbiApiKeyDao dao;

    /**
     * Calls the base setup first because it supplies the identity client mock, request context,
     * recorder and handle that the DAO constructor needs. It then truncates the DAO's own table so
     * that getAll counts and uniqueness checks start from an empty table.
     */
    @BeforeMethod
    @Override
    public void setUpMethod() {
        super.setUpMethod();
        this.dao = new JdbiApiKeyDao(this.mockIdentityAccessClient, this.requestContextService, this.lifeCycleStateRecorder, this.handle);
        this.handle.createStatement("TRUNCATE TABLE " + this.dao.getMappedTableName()).execute();
    }

    @Test
    public void test_getAll_returnsAll() {
        Set<ApiKeyEntity> apiKeys = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            ApiKeyEntity apiKeyEntity = createRandomEntity();
            apiKeys.add(apiKeyEntity);
            dao.create(apiKeyEntity);
        }

        Collection<ApiKeyEntity> retrievedEntities = dao.getAll();
        // Removing each match from the set means a row returned twice fails the second contains
        // check. An empty set at the end shows that every one of the ten created entities came
        // back.
        for (ApiKeyEntity retrievedEntity : retrievedEntities) {
            Assert.assertTrue(apiKeys.contains(retrievedEntity));
            apiKeys.remove(retrievedEntity);
        }

        Assert.assertTrue(apiKeys.size() == 0);
    }

    @Test
    public void test_getByNaturalReference_returnsExpected() {
        ApiKeyEntity apiKey = createRandomEntity();
        dao.create(apiKey);
        ApiKeyEntity retrievedApiKey = dao.getByNaturalKey(apiKey.getNaturalReference());
        Assert.assertEquals(retrievedApiKey, apiKey);

        // The list overload of getByNaturalKey must return exactly the one stored entity for a
        // single reference.
        Collection<ApiKeyEntity> entities = dao.getByNaturalKey(ImmutableList.of(apiKey.getNaturalReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 1);
        Assert.assertEquals(apiKey, entities.iterator().next());
    }

    @Test
    public void test_getByReference_returnsExpected() {
        ApiKeyEntity apiKey = createRandomEntity();
        dao.create(apiKey);
        ApiKeyEntity retrievedApiKey = dao.get(apiKey.getEntityReference());
        Assert.assertEquals(retrievedApiKey, apiKey);

        Collection<ApiKeyEntity> entities = dao.get(ImmutableList.of(apiKey.getEntityReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 1);
        Assert.assertEquals(apiKey, entities.iterator().next());
    }

    @Test
    public void test_create_duplicateAccountIdNameCombo_throwsException() {
        ApiKeyEntity apiKey = createRandomEntity();
        ApiKeyEntity apiKey2 = copy(apiKey);
        apiKey2.setEnabled(!apiKey.isEnabled());
        apiKey2.setCanExpire(!apiKey.isCanExpire());
        apiKey2.setDescription("1234a");
        apiKey2.setKey("194hahj3k");
        apiKey2.setExpiryDate(145145L);

        dao.create(apiKey);
        try {
            dao.create(apiKey2);
            Assert.fail();
        } catch (Exception e) {
        }
    }

    @Test
    public void test_create_duplicateApiKeyAccountIdCombo_throwsException() {
        ApiKeyEntity apiKey = createRandomEntity();
        ApiKeyEntity apiKey2 = copy(apiKey);
        apiKey2.setEnabled(!apiKey.isEnabled());
        apiKey2.setCanExpire(!apiKey.isCanExpire());
        apiKey2.setDescription("1234a");
        apiKey2.setName("194hahj3k");
        apiKey2.setExpiryDate(145145L);

        dao.create(apiKey);
        try {
            dao.create(apiKey2);
            Assert.fail();
        } catch (Exception e) {
        }
    }

    @Test
    public void test_create_createWithNullValues_throwsException() {
        ApiKeyEntity validApiKey = createRandomEntity();
        dao.create(validApiKey);

        // the key
        ApiKeyEntity copy = copy(validApiKey);
        copy.setKey(null);
        try {
            dao.create(copy);
            Assert.fail("Should have thrown an exception here because key is null.");
        } catch (Exception e) {

        }

        // the name
        copy = copy(validApiKey);
        copy.setName(null);
        try {
            dao.create(copy);
            Assert.fail("Should have thrown an exception here because name is null.");
        } catch (Exception e) {
        }
    }

    @Test
    public void test_create_descriptionIsNull_worksFine() {
        // Description is the one optional column. A null description must still insert.
        ApiKeyEntity apiKeyEntity = createRandomEntity();
        apiKeyEntity.setDescription(null);
        dao.create(apiKeyEntity);
    }

    @Test
    public void test_setInactive_softDeletesEntity() {
        ApiKeyEntity apiKey = createRandomEntity();
        dao.create(apiKey);
        ApiKeyEntity retrievedApiKey = dao.get(apiKey.getEntityReference());
        Assert.assertEquals(retrievedApiKey, apiKey);

        // After a soft delete, get must treat the row as absent and return null.
        dao.setInactive(apiKey);
        retrievedApiKey = dao.get(apiKey.getEntityReference());
        Assert.assertNull(retrievedApiKey);
    }

    @Test
    public void test_delete_hardDeletesEntity() {
        ApiKeyEntity apiKey = createRandomEntity();
        dao.create(apiKey);
        ApiKeyEntity retrievedApiKey = dao.get(apiKey.getEntityReference());
        Assert.assertEquals(retrievedApiKey, apiKey);

        dao.delete(apiKey.getEntityReference());
        retrievedApiKey = dao.get(apiKey.getEntityReference());
        Assert.assertNull(retrievedApiKey);
    }

    @Test
    public void test_create_hard_delete_batching() {
        ApiKeyEntity apiKey = createRandomEntity();
        ApiKeyEntity apiKey2 = createRandomEntity();
        ApiKeyEntity apiKey3 = createRandomEntity();
        dao.create(ImmutableList.of(apiKey, apiKey2, apiKey3));

        ApiKeyEntity retrievedApiKey = dao.get(apiKey.getEntityReference());
        Assert.assertEquals(retrievedApiKey, apiKey);
        retrievedApiKey = dao.get(apiKey2.getEntityReference());
        Assert.assertEquals(retrievedApiKey, apiKey2);
        retrievedApiKey = dao.get(apiKey3.getEntityReference());
        Assert.assertEquals(retrievedApiKey, apiKey3);

        dao.delete(ImmutableList.of(apiKey2.getEntityReference(), apiKey3.getEntityReference()));
        ApiKeyEntity found = dao.get(apiKey.getEntityReference());
        Assert.assertNotNull(found);
        Assert.assertEquals(found, apiKey);

        found = dao.get(apiKey2.getEntityReference());
        Assert.assertNull(found);
        found = dao.get(apiKey3.getEntityReference());
        Assert.assertNull(found);
    }

    @Test
    public void testGetUserByName() {
        ApiKeyEntity entity = createRandomEntity();
        dao.create(entity);

        // Builds the natural reference by hand from account id, name and the API key type id
        // rather than using getNaturalReference. This checks that an independently built reference
        // still finds the row. isValueEqual compares field values.
        AccountAndNameNaturalKey key = new AccountAndNameNaturalKey(entity.getAccountId(), entity.getName());
        EntityNaturalReference<AccountAndNameNaturalKey> entityRef = new EntityNaturalReference<AccountAndNameNaturalKey>(
                key, AuthMetadata.API_KEY_ENTITY_TYPE_ID, entity.getAccountId());

        ApiKeyEntity actual = dao.getByNaturalKey(entityRef);
        Assert.assertTrue(entity.isValueEqual(actual));
    }

    @Test
    public void testNotImplemented() {
        try {
            dao.getSelectAllSqlWithAllowedList();
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
            // Expected
        }

        try {
            dao.getSelectAllSqlWithDeniedList();
            Assert.fail("Expected IllegalStateException");
        } catch (IllegalStateException e) {
            // Expected
        }
    }
    
    @Test
    public void test_update_changesEntitysValue() {
        // init 
        ApiKeyEntity apiKey = createRandomEntity();
        // Original values are saved before create because the same object is changed in place and
        // then reloaded. Afterwards the assertions compare stored values with these copies.
        String name = apiKey.getName();
        String key = apiKey.getKey();
        long expiryDate = apiKey.getExpiryDate();
        boolean hasExpiryDate = apiKey.isCanExpire();
        boolean isEnabled = apiKey.isEnabled();
        String description = apiKey.getDescription();
        dao.create(apiKey);
        
        // change every field and update
        apiKey.setEnabled(!apiKey.isEnabled());
        apiKey.setName("12348690861234");
        apiKey.setExpiryDate(182648L);
        apiKey.setCanExpire(!apiKey.isCanExpire());
        apiKey.setDescription("hafudg7x31asaezgqafg");
        apiKey.setKey("12341341324");
        dao.update(apiKey);
        // Reloading from the DAO makes the assertions check what update stored, not the changed
        // object in memory.
        apiKey = dao.get(apiKey.getEntityReference());
        Assert.assertNotEquals(apiKey.getName(), name);
        Assert.assertNotEquals(apiKey.getDescription(), description);
        Assert.assertNotEquals(apiKey.getKey(), key);
        // Primitives are boxed so the Object overload of assertNotEquals is used.
        Assert.assertNotEquals(Long.valueOf(apiKey.getExpiryDate()), Long.valueOf(expiryDate));
        Assert.assertNotEquals(Boolean.valueOf(apiKey.isCanExpire()), Boolean.valueOf(hasExpiryDate));
        Assert.assertNotEquals(Boolean.valueOf(apiKey.isEnabled()), Boolean.valueOf(isEnabled));
    }

    @Test
    public void test_getById_returnsExpectedValue() {
        ApiKeyEntity apiKeyEntity = createRandomEntity();
        dao.create(apiKeyEntity);
        ApiKeyEntity retrievedApiKey = dao.getById(apiKeyEntity.getId().getIdString());
        Assert.assertEquals(apiKeyEntity, retrievedApiKey);
    }

    @Test
    public void testGetRbacEntityType() {
        // The DAO must report the API key type for access-control checks.
        Assert.assertTrue(this.dao.getRbacEntityType().equals(AccessibleEntityType.API_KEY));
    }

    /**
     * The name is set to the new random id's string, so names never collide between entities. A
     * fresh random UUID gives a unique key. Expiry is fixed at 2, while canExpire, enabled and a
     * null-or-UUID description are random. This means the null-description path is also covered at
     * random.
     */
    private ApiKeyEntity createRandomEntity() {
        Random random = new Random();
        UuidEntityId id = EntityId.createRandomEntityId(UuidEntityId.class);
        String name = id.getIdString();
        UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;
        String description = random.nextBoolean() ? UUID.randomUUID().toString() : null;
        return new ApiKeyEntity(id, name, UUID.randomUUID().toString(), accountId, 2L, random.nextBoolean(), random.nextBoolean(), description);
    }

    private void compareEntities(ApiKeyEntity actual, ApiKeyEntity expected) {
        Assert.assertTrue(expected.isValueEqual(actual));
    }

    private ApiKeyEntity copy(ApiKeyEntity original) {
        // The constructor takes no active flag, so it is copied separately afterwards. Without it,
        // equality with the original could fail if active is part of equals.
        ApiKeyEntity apiKey = new ApiKeyEntity(original.getId(), original.getName(), original.getKey(), original.getAccountId(), original.getExpiryDate(), original.isCanExpire(), original.isEnabled(), original.getDescription());
        apiKey.setActive(original.isActive());
        return apiKey;
    }
}
