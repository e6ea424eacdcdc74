/*
 * Integration tests for JdbiAccountDao against the mds_auth schema, using the handle, request
 * context service and mocks inherited from BaseJdbiDaoTest. Before each test a fresh DAO is built
 * under a mocked root request context, and three random accounts are stored: one on its own and
 * two in a batch. Each test therefore starts with known rows. The tests then exercise reads by id
 * and by natural key (single and batch), tag lookup, deletes, updates run under an overridden
 * principal, optimistic version checks and the OAuth secret key round trip. Calls that change the
 * principal are followed by mockRootRequestContext so that later reads run as root again.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AccountEntity;
import com.appdynamics.platform.services.common.UserPrincipal;
import com.appdynamics.platform.services.entitystore.EntityStoreException;
import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiDaoTest;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiAccountDaoTest extends BaseJdbiDaoTest {

    /**
     * Rebuilt in setUpMethod before each test method, so it picks up the handle prepared by the
     * base setup for that method.
     */
    private JdbiAccountDao dao;

    private AccountEntity entity;
    private AccountEntity entity2;
    private AccountEntity entity3;
    /**
     * Tag with a random value; only entity is created while carrying it, which is why getAllByTag
     * later expects exactly one match.
     */
    private Tag tag;

    @Override
    protected String getSchema() {
        return "mds_auth";
    }

    @BeforeClass
    @Override
    public void setUp() {
        super.setUp();
    }

    @Override
    @BeforeMethod
    public void setUpMethod() {
        super.setUpMethod();
        // The root request context is set before the DAO is built, so the creates below run as
        // root.
        mockRootRequestContext();
        dao = new JdbiAccountDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);
        // One random value shared by all three tags keeps them apart from tags left by other runs.
        String random = UUID.randomUUID().toString();
        tag = new Tag("tag1", random, TagType.USER_DEFINED);
        entity = createRandomAccount();
        entity.addTag(tag);
        dao.create(entity);

        entity2 = createRandomAccount();
        entity.addTag(new Tag("tag2", random, TagType.USER_DEFINED));
        entity3 = createRandomAccount();
        entity.addTag(new Tag("tag3", random, TagType.USER_DEFINED));
        // Batch create for entity2 and entity3; the reads after it check that each was stored and
        // maps back equal.
        dao.create(ImmutableList.of(entity2,entity3));
        AccountEntity found = dao.get(entity2.getEntityReference());
        compareEntities(entity2, found);
        found = dao.get(entity3.getEntityReference());
        compareEntities(entity3, found);
    }


    /**
     * Walks one DAO through single get, tag lookup, natural key lookup, batch reads, single and
     * batch deletes, update and getAll, reusing the rows from setUpMethod.
     */
    @Test
    public void testAccountDao() throws Exception {
        AccountEntity retrieved = dao.get(entity.getEntityReference());
        compareEntities(entity, retrieved);

        // Only the entity created with tag carries it, so the lookup must return exactly that one
        // account.
        Collection<AccountEntity> entitiesWithTag = dao.getAllByTag(tag);
        Assert.assertNotNull(entitiesWithTag);
        Assert.assertEquals(entitiesWithTag.size(), 1);
        Assert.assertTrue(entitiesWithTag.contains(entity));

        //By natural key
        retrieved = dao.getByNaturalKey(entity.getNaturalReference());
        compareEntities(entity, retrieved);

        //batch ops
        Collection<EntityReference<UuidEntityId>> entityReferences =
                ImmutableList.of(entity.getEntityReference(), entity2.getEntityReference(), entity3.getEntityReference());
        // Batch read by the three entity references; all three rows from setup should come back.
        Collection<AccountEntity> entities = dao.get(entityReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 3);

        Collection<EntityNaturalReference<NameNaturalKey>> naturalReferences
                = ImmutableList.of(entity.getNaturalReference(), entity2.getNaturalReference(), entity3.getNaturalReference());
        entities = dao.getByNaturalKey(naturalReferences);

        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 3);

        // A single delete is followed by a get that must return null.
        dao.delete(entity.getEntityReference());
        AccountEntity found = dao.get(entity.getEntityReference());
        Assert.assertNull(found);

        // The batch includes the already deleted entity; afterwards the batch get returns an
        // empty, non-null collection rather than null.
        dao.delete(entityReferences);
        entities = dao.get(entityReferences);
        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 0);

        //Update

        entity = createRandomAccount();
        dao.create(entity);
        entity.setDescription("modified description");
        entity.setVersion(2L);
        final AccountEntity forUpdate = entity;
        // The update runs under an overridden principal built with the new account's id string;
        // mockRootRequestContext afterwards restores root for the reads that follow.
        mockRunWithOverride(new UserPrincipal("00000000-0000-0000-0000-000000000004",
                entity.getId().getIdString(), "system"));
        dao.update(forUpdate);
        mockRootRequestContext();

        // Re-read so that the natural key comparison uses the stored state, not the locally
        // modified object.
        entity = dao.get(entity.getEntityReference());
        //Test natural key
        found = dao.getByNaturalKey(entity.getNaturalReference());
        compareEntities(entity, found);


        // Test getAll
        entities = dao.getAll();
        Assert.assertNotNull(entities);
        Assert.assertTrue(entities.size() > 0);

        //Can we delete it?
        dao.delete(entity.getEntityReference());
    }

    /**
     * Creates an account, locks it, renames it and bumps its version under an overridden
     * principal, then expects the new name and version 1. A second incrementVersion with a stale
     * version 0 must throw EntityStoreException.
     */
    @Test
    public void testOptimisticLockingOnAccountEntity() throws Exception {
        // Local DAO built with a null identity access client; it shadows the field set in
        // setUpMethod.
        JdbiAccountDao dao = new JdbiAccountDao(null, requestContextService, lifeCycleStateRecorder, handle);
        String randomPostfix = UUID.randomUUID().toString();
        String name = "TestAccountLocking_" + randomPostfix;
        // Owned by ROOT_ACCOUNT_ID, unlike createRandomAccount, which uses SYSTEM_ACCOUNT_ID.
        AccountEntity entity = new AccountEntity(name, MdsMetadata.ROOT_ACCOUNT_ID);
        entity.setDisplayName(name);
        entity.setGlobalAccountName(name);
        entity.setAccessKey(randomPostfix);
        entity.setSecurityProvider(Model.SecurityProviderType.INTERNAL);

        dao.create(entity);
        dao.lock(entity);
        entity.setName("TestAccountLockingUpdated_" + randomPostfix);
        final AccountEntity forUpdate = entity;
        mockRunWithOverride(new UserPrincipal("00000000-0000-0000-0000-000000000004",
                entity.getId().getIdString(), "system"));
        dao.update(forUpdate);
        // After update and incrementVersion, the stored version is expected to be 1, as the
        // assertion below checks.
        dao.incrementVersion(forUpdate);
        mockRootRequestContext();

        AccountEntity retrieved = dao.get(entity.getEntityReference());;
        Assert.assertNotNull(retrieved);
        Assert.assertEquals("TestAccountLockingUpdated_" + randomPostfix, retrieved.getName());
        Assert.assertEquals(1l, retrieved.getVersion());

        //Try to update the version of a stale one that we retrieved earlier, should fail.

        retrieved.setVersion(0l);
        try {
            dao.incrementVersion(retrieved);
            // Reached only if no exception is thrown; the AssertionError it raises is not an
            // EntityStoreException, so the catch below does not swallow it and the test fails.
            Assert.assertTrue(false); //We should get an exception
        } catch (EntityStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * To test code in JdbiAccountDao's updateOauthSecretKey() and getOauthSecretKey()
     */
    @Test
    public void testRegenerateAndGetOauthSecretKey() {
        JdbiAccountDao dao = new JdbiAccountDao(null, requestContextService, lifeCycleStateRecorder, handle);
        AccountEntity entity = createRandomAccount();
        dao.create(entity);
        // The key set by createRandomAccount should be the one that create stored.
        String retrievedSecretKey = dao.getOauthSecretKey(entity.getId().getIdString());
        Assert.assertNotNull(retrievedSecretKey);
        Assert.assertEquals(retrievedSecretKey, entity.getOauthSecretKey());

        //Now, update it!
        String newOauthSecretKey = UUID.randomUUID().toString();
        // Replace the stored key by account id string, then read it back to confirm the new value.
        dao.updateOauthSecretKey(entity.getId().getIdString(), newOauthSecretKey);
        retrievedSecretKey = dao.getOauthSecretKey(entity.getId().getIdString());
        Assert.assertNotNull(retrievedSecretKey);
        Assert.assertEquals(newOauthSecretKey, retrievedSecretKey);
    }

    /**
     * Builds an unsaved active account owned by SYSTEM_ACCOUNT_ID, with a random name, access key
     * and OAuth secret key and the INTERNAL security provider. The random parts let the tests
     * create many accounts without clashing.
     */
    private AccountEntity createRandomAccount() {
        String accessKey = UUID.randomUUID().toString();
        String oauthSecretKey = UUID.randomUUID().toString();
        String name = "TestAccount_" + UUID.randomUUID();
        AccountEntity entity = new AccountEntity(name, MdsMetadata.SYSTEM_ACCOUNT_ID);
        entity.setDisplayName(name);
        entity.setGlobalAccountName(name);
        entity.setAccessKey(accessKey);
        entity.setSecurityProvider(Model.SecurityProviderType.INTERNAL);
        entity.setOauthSecretKey(oauthSecretKey);
        entity.setActive(true);
        return entity;
    }
}
