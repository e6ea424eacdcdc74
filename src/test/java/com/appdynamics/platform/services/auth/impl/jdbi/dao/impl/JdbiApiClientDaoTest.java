/*
 * Integration tests for JdbiApiClientDao against a real database handle. Before each test the base
 * class is set up, a fresh DAO is built from the inherited mocks and handle, and the DAO's table
 * is truncated so tests cannot see each other's rows. Each test builds entities with
 * createRandomEntity or copy, writes them through create or update, then reads them back by id,
 * entity reference or natural key and compares them. Failure cases expect create to throw on
 * duplicate ids or missing required fields.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.ApiClientEntity;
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

public class JdbiApiClientDaoTest extends BaseAuthJdbiDaoTest {

    /**
     * Rebuilt in every setUpMethod call, so no state carries over between tests except through the
     * shared handle.
     */
    private JdbiApiClientDao dao;

    @BeforeMethod
    @Override
    public void setUpMethod() {
        // Runs the base setup first, since the mocks, request context, recorder and handle passed
        // to the DAO constructor come from it.
        super.setUpMethod();

        dao = new JdbiApiClientDao(mockIdentityAccessClient, requestContextService,
                lifeCycleStateRecorder, handle);
        // Empties the mapped table so test_getAll_returnsAll sees only the ten rows it inserts and
        // not leftovers from earlier tests.
        handle.createStatement("TRUNCATE TABLE " + dao.getMappedTableName()).execute();
    }

    @Test
    public void test_getAll_returnsAll() {
        // The set holds the expected rows; each retrieved entity must be found and removed, so a
        // missing, extra or repeated row fails the test.
        Set<ApiClientEntity> apiClients = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            ApiClientEntity apiClientEntity = createRandomEntity();
            apiClients.add(apiClientEntity);
            dao.create(apiClientEntity);
        }

        Collection<ApiClientEntity> retrievedEntities = dao.getAll();
        for (ApiClientEntity retrievedEntity : retrievedEntities) {
            Assert.assertTrue(apiClients.contains(retrievedEntity));
            apiClients.remove(retrievedEntity);
        }

        // An empty set after the loop means every created entity came back from getAll.
        Assert.assertTrue(apiClients.size() == 0);
    }

    @Test
    public void test_getByNaturalReference_returnsExpected() {
        ApiClientEntity apiClient = createRandomEntity();
        dao.create(apiClient);

        // Exercises both the single and the list form of the natural-key lookup, which must agree
        // with the stored entity.
        ApiClientEntity retrievedApiClient = dao.getByNaturalKey(apiClient.getNaturalReference());
        Assert.assertEquals(retrievedApiClient, apiClient);
        Collection<ApiClientEntity> entities = dao.getByNaturalKey(ImmutableList.of(apiClient.getNaturalReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 1);
        Assert.assertEquals(apiClient, entities.iterator().next());
    }

    @Test
    public void test_getByReference_returnsExpected() {
        ApiClientEntity apiClient = createRandomEntity();
        dao.create(apiClient);

        // Same check as the natural-key test, but through the entity reference lookups.
        ApiClientEntity retrievedApiClient = dao.get(apiClient.getEntityReference());
        Assert.assertEquals(retrievedApiClient, apiClient);
        Collection<ApiClientEntity> entities = dao.get(ImmutableList.of(apiClient.getEntityReference()));
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 1);
        Assert.assertEquals(apiClient, entities.iterator().next());
    }

    @Test
    public void test_create_duplicateAccountIdNameCombo_throwsException() {
        ApiClientEntity apiClient = createRandomEntity();
        // The copy keeps the same id, name and account and changes only the secondary fields, so
        // the second create must be rejected by whichever uniqueness rule covers these keys.
        ApiClientEntity apiClient2 = copy(apiClient);
        apiClient2.setDefaultTokenTtl(123456);
        apiClient2.setDescription("1234a");
        apiClient2.setSecret("194hahj3k");
        apiClient2.setTemporaryToken("145145L");
        apiClient2.setTemporaryTokenTtl(34567);
        apiClient2.setTokenCreationTimeStamp(System.currentTimeMillis());

        dao.create(apiClient);

        try {
            dao.create(apiClient2);
            // Any exception from the second create counts as a pass; reaching Assert.fail means
            // the duplicate was stored.
            Assert.fail();
        } catch (Exception e) {
        }
    }

    @Test
    public void test_create_duplicateApiClientAccountIdCombo_throwsException() {
        ApiClientEntity apiClient = createRandomEntity();
        // Here the copy also gets a different name, so only the id and account match the first
        // entity; create must still fail.
        ApiClientEntity apiClient2 = copy(apiClient);

        apiClient2.setDefaultTokenTtl(123456);
        apiClient2.setSecret("194hahj3k");
        apiClient2.setTemporaryToken("145145L");
        apiClient2.setTemporaryTokenTtl(34567);
        apiClient2.setTokenCreationTimeStamp(System.currentTimeMillis());
        apiClient2.setDescription("1234a");
        apiClient2.setName("194hahj3k");

        dao.create(apiClient);

        try {
            dao.create(apiClient2);
            Assert.fail();
        } catch (Exception e) {
        }
    }

    @Test
    public void test_create_createWithNullValues_throwsException() {
        ApiClientEntity validApiClient = createRandomEntity();
        dao.create(validApiClient);

        // Each null case starts from a fresh copy so that only one required field is missing per
        // attempt.
        ApiClientEntity copy = copy(validApiClient);
        // The copy also repeats the id of the row created above, so the exception may come from
        // that as well as from the null secret.
        copy.setSecret(null);

        try {
            dao.create(copy);
            Assert.fail("Should have thrown an exception here because key is null.");
        } catch (Exception e) {
        }

        copy = copy(validApiClient);
        copy.setName(null);

        try {
            dao.create(copy);
            Assert.fail("Should have thrown an exception here because name is null.");
        } catch (Exception e) {
        }
    }

    @Test
    public void test_create_descriptionIsNull_worksFine() {
        ApiClientEntity apiClientEntity = createRandomEntity();
        // Description is the nullable column; createRandomEntity already nulls it half the time,
        // but this test forces that case.
        apiClientEntity.setDescription(null);
        dao.create(apiClientEntity);
    }

    @Test
    public void test_setInactive_softDeletesEntity() {
        ApiClientEntity apiClient = createRandomEntity();
        dao.create(apiClient);

        ApiClientEntity retrievedApiClient = dao.get(apiClient.getEntityReference());
        Assert.assertEquals(retrievedApiClient, apiClient);

        // setInactive keeps the row but marks it inactive, and get is expected to return null for
        // inactive entities.
        dao.setInactive(apiClient);

        retrievedApiClient = dao.get(apiClient.getEntityReference());
        Assert.assertNull(retrievedApiClient);
    }

    @Test
    public void test_delete_hardDeletesEntity() {
        ApiClientEntity apiClient = createRandomEntity();
        dao.create(apiClient);

        ApiClientEntity retrievedApiClient = dao.get(apiClient.getEntityReference());
        Assert.assertEquals(retrievedApiClient, apiClient);

        // After delete the same lookup must return null; the test cannot tell a hard delete from a
        // soft one, it only checks that the row is no longer returned.
        dao.delete(apiClient.getEntityReference());

        retrievedApiClient = dao.get(apiClient.getEntityReference());
        Assert.assertNull(retrievedApiClient);
    }

    @Test
    public void test_create_hard_delete_batching() {

        ApiClientEntity apiClient = createRandomEntity();
        ApiClientEntity apiClient2 = createRandomEntity();
        ApiClientEntity apiClient3 = createRandomEntity();

        // Batch create of three entities, then a batch delete of two of them, to check that the
        // batch delete touches only the listed references.
        dao.create(ImmutableList.of(apiClient, apiClient2, apiClient3));

        ApiClientEntity retrievedApiClient = dao.get(apiClient.getEntityReference());
        Assert.assertEquals(retrievedApiClient, apiClient);

        retrievedApiClient = dao.get(apiClient2.getEntityReference());
        Assert.assertEquals(retrievedApiClient, apiClient2);

        retrievedApiClient = dao.get(apiClient3.getEntityReference());
        Assert.assertEquals(retrievedApiClient, apiClient3);

        dao.delete(ImmutableList.of(apiClient2.getEntityReference(),
                apiClient3.getEntityReference()));

        ApiClientEntity found = dao.get(apiClient.getEntityReference());
        // The entity left out of the delete list must still be present and unchanged.
        Assert.assertNotNull(found);
        Assert.assertEquals(found, apiClient);

        found = dao.get(apiClient2.getEntityReference());
        Assert.assertNull(found);

        found = dao.get(apiClient3.getEntityReference());
        Assert.assertNull(found);
    }

    @Test
    public void testUpdateAndClearTemporaryToken(){
        // Create the original ApiClient
        ApiClientEntity entity = createRandomEntity();
        dao.create(entity);

        // The token methods take the raw id string rather than an entity reference.
        String apiClientId = entity.getId().getIdString();

        // Add a new Temporary Token
        String newTemporaryToken = UUID.randomUUID().toString();

        // TTL and timestamp are stored as longs, so the values read back must match exactly.
        long newTemporaryTokenTtl = 12345678L;
        // Epoch Seconds Value
        long newCreationTimeInSeconds = System.currentTimeMillis()/1000;

        // The creation time is passed in epoch seconds, not milliseconds; for example 5123 ms
        // becomes 5 after integer division.
        dao.updateTemporaryToken(apiClientId, newTemporaryToken, newTemporaryTokenTtl, newCreationTimeInSeconds);

        ApiClientEntity retrievedEntity = dao.getById(apiClientId);
        Assert.assertNotNull(retrievedEntity);
        Assert.assertEquals(newTemporaryToken, retrievedEntity.getTemporaryToken());
        Assert.assertEquals(newTemporaryTokenTtl, retrievedEntity.getTemporaryTokenTtl());
        Assert.assertEquals(newCreationTimeInSeconds, retrievedEntity.getTokenCreationTimeStamp());

        // clear the temp token value and timestamp
        dao.clearTemporaryToken(apiClientId);

        retrievedEntity = dao.getById(apiClientId);
        Assert.assertNotNull(retrievedEntity);
        Assert.assertNull(retrievedEntity.getTemporaryToken());
        Assert.assertEquals(0L, retrievedEntity.getTokenCreationTimeStamp());
    }

    @Test
    public void testGetApiClientByName() {
        ApiClientEntity entity = createRandomEntity();
        dao.create(entity);

        // Builds the natural reference by hand from account id and name rather than using
        // getNaturalReference, to check that a reference built this way resolves to the same row.
        AccountAndNameNaturalKey key = new AccountAndNameNaturalKey(entity.getAccountId(), entity.getName());
        EntityNaturalReference<AccountAndNameNaturalKey> entityRef = new EntityNaturalReference<>(key,
                AuthMetadata.API_KEY_ENTITY_TYPE_ID, entity.getAccountId());

        ApiClientEntity actual = dao.getByNaturalKey(entityRef);
        // Compares with isValueEqual instead of assertEquals.
        Assert.assertTrue(entity.isValueEqual(actual));
    }

    @Test
    public void testNotImplemented() {
        try {
            // Both allowed-list and denied-list select builders are expected to throw
            // UnsupportedOperationException for this DAO.
            dao.getSelectAllSqlWithAllowedList();
            Assert.fail("Expected IllegalStateException");
        } catch (UnsupportedOperationException e) {
        }

        try {
            dao.getSelectAllSqlWithDeniedList();
            Assert.fail("Expected IllegalStateException");
        } catch (UnsupportedOperationException e) {
        }
    }

    @Test
    public void test_update_changesEntitysValue() {
        ApiClientEntity apiClient = createRandomEntity();

        String name = apiClient.getName();
        String key = apiClient.getSecret();
        long defaultTokenTtl = apiClient.getDefaultTokenTtl();
        String temporaryToken = apiClient.getTemporaryToken();
        long temporaryTokenTtl = apiClient.getTemporaryTokenTtl();
        long tokenCreationTimestamp = apiClient.getTokenCreationTimeStamp();
        // active stays true before and after the update, so it is not among the asserted changes.
        boolean active = true;
        String description = apiClient.getDescription();

        dao.create(apiClient);

        apiClient.setActive(active);
        // Every other field gets a value that differs from createRandomEntity's fixed ones, such
        // as a default TTL of 2 becoming 182648 and a timestamp of 220204 becoming 2008, so each
        // assertNotEquals below can only pass if update wrote that column.
        apiClient.setName("12348690861234");
        apiClient.setDefaultTokenTtl(182648);
        apiClient.setTemporaryToken(UUID.randomUUID().toString());
        apiClient.setTokenCreationTimeStamp(2008);
        // Adding 100 to the original 1000 gives 1100, a value that is sure to differ.
        apiClient.setTemporaryTokenTtl(temporaryTokenTtl + 100);
        apiClient.setDescription("habehy1l83hmakdkjahe");
        apiClient.setSecret("12341341324");

        dao.update(apiClient);

        // Reloads from the database so the assertions check stored values, not the in-memory
        // object that was just modified.
        apiClient = dao.get(apiClient.getEntityReference());

        Assert.assertNotEquals(apiClient.getName(), name);
        Assert.assertNotEquals(apiClient.getDescription(), description);
        Assert.assertNotEquals(apiClient.getSecret(), key);
        // Wrapping in Long makes the assertNotEquals calls compare objects rather than primitives.
        Assert.assertNotEquals(Long.valueOf(apiClient.getDefaultTokenTtl()), Long.valueOf(defaultTokenTtl));
        Assert.assertNotEquals(apiClient.getTemporaryToken(), temporaryToken);
        Assert.assertNotEquals(Long.valueOf(apiClient.getTemporaryTokenTtl()), Long.valueOf(temporaryTokenTtl));
        Assert.assertNotEquals(Long.valueOf(apiClient.getTokenCreationTimeStamp()),
                Long.valueOf(tokenCreationTimestamp));
    }

    @Test
    public void test_getById_returnsExpectedValue() {
        ApiClientEntity apiClientEntity = createRandomEntity();
        dao.create(apiClientEntity);

        ApiClientEntity retrievedApiClient = dao.getById(apiClientEntity.getId().getIdString());
        Assert.assertEquals(apiClientEntity, retrievedApiClient);
    }

    @Test
    public void testGetRbacEntityType() {
        // The DAO must report the API_CLIENT type for access checks.
        Assert.assertTrue(dao.getRbacEntityType().equals(AccessibleEntityType.API_CLIENT));
    }

    /**
     * Builds an active entity in the system account whose name is its own random UUID id, so names
     * never collide between entities created in one test.
     */
    private ApiClientEntity createRandomEntity() {
        Random random = new Random();

        UuidEntityId id = EntityId.createRandomEntityId(UuidEntityId.class);
        String name = id.getIdString();
        UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;
        // A random choice between a UUID description and null, so over many runs both cases are
        // written and read back.
        String description = (random.nextBoolean()) ? UUID.randomUUID().toString() : null;

        ApiClientEntity apiClient = new ApiClientEntity(id, name, accountId);
        apiClient.setSecret(UUID.randomUUID().toString());
        apiClient.setDefaultTokenTtl(2L);
        apiClient.setDescription(description);
        apiClient.setTemporaryToken(UUID.randomUUID().toString());
        apiClient.setActive(true);
        apiClient.setTemporaryTokenTtl(1000L);
        // Fixed token fields let the update test pick values sure to differ from these.
        apiClient.setTokenCreationTimeStamp(220204L);
        return apiClient;
    }

    /**
     * Field-by-field copy keeping the same id, name and account, so a copy collides with its
     * original on every key the duplicate tests rely on.
     */
    private ApiClientEntity copy(ApiClientEntity original) {
        ApiClientEntity apiClient = new ApiClientEntity(original.getId(), original.getName(), original.getAccountId());
        apiClient.setSecret(original.getSecret());
        apiClient.setDefaultTokenTtl(original.getDefaultTokenTtl());
        apiClient.setDescription(original.getDescription());
        apiClient.setActive(original.isActive());
        apiClient.setTemporaryToken(original.getTemporaryToken());
        apiClient.setTemporaryTokenTtl(original.getTemporaryTokenTtl());
        apiClient.setTokenCreationTimeStamp(original.getTokenCreationTimeStamp());

        return apiClient;
    }
}
