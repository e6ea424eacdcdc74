/*
 * Integration tests for JdbiRevokedTokenDao. Before each test the DAO is rebuilt over the
 * inherited JDBI handle and its mapped table is truncated, so each test starts from an empty
 * table. Tests create revoked tokens with random ids and token strings under the system account.
 * They read the tokens back by entity reference, natural key, account and full listing, and
 * compare them with equals. Two query builders must throw UnsupportedOperationException, and
 * purgeExpiredTokens must remove a token whose timestamp is 20000 seconds earlier.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.auth.impl.persistenceapi.model.RevokedTokenEntity;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiRevokedTokenDaoTest extends BaseAuthJdbiDaoTest {

    private JdbiRevokedTokenDao dao;

    @BeforeMethod
    @Override
    public void setUpMethod() {
        super.setUpMethod();
        // The DAO must exist before the truncate, because the table name comes from
        // getMappedTableName.
        dao = new JdbiRevokedTokenDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);

        // Truncate the table to get a clean test
        handle.createStatement("TRUNCATE TABLE " + dao.getMappedTableName()).execute();
    }

    @Test
    public void test_getAll_returnsAll() {
        Set<RevokedTokenEntity> revokedTokens = new HashSet<>();

        // Ten tokens with random ids and token strings, so every element is distinct in the
        // HashSet.
        for (int i = 0; i < 10; i++) {
            RevokedTokenEntity revokedToken = createRandomEntity();
            revokedTokens.add(revokedToken);
            dao.create(revokedToken);
        }

        Collection<RevokedTokenEntity> retrievedEntities = dao.getAll();

        for (RevokedTokenEntity retrievedEntity : retrievedEntities) {
            // contains relies on RevokedTokenEntity equals and hashCode, so a token read back must
            // equal the one created. Because the table was truncated, every returned row must be
            // one of the ten.
            Assert.assertTrue(revokedTokens.contains(retrievedEntity));
            revokedTokens.remove(retrievedEntity); // remove from the set, to ensure no duplicates are really being returned
        }
        // An empty set shows that each of the ten tokens came back. A duplicate row would already
        // have failed contains, because its match was removed on first sight.
        Assert.assertTrue(revokedTokens.size() == 0);
    }

    @Test
    public void test_getByNaturalReference_returnsExpected() {
        RevokedTokenEntity revokedToken = createRandomEntity();
        dao.create(revokedToken);
        RevokedTokenEntity retrievedrevokedToken = dao.getByNaturalKey(revokedToken.getNaturalReference());
        // The entity read back by natural key must equal the one created, field for field as far
        // as equals compares.
        Assert.assertEquals(retrievedrevokedToken, revokedToken);

        // Test with bulk get as well
        Collection<RevokedTokenEntity> entities = dao.getByNaturalKey(ImmutableList.of(revokedToken.getNaturalReference()));

        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 1);
        Assert.assertEquals(revokedToken, entities.iterator().next());
    }

    @Test
    public void test_getByReference_returnsExpected() {
        RevokedTokenEntity revokedToken = createRandomEntity();
        dao.create(revokedToken);

        // Single lookup by entity reference; the bulk form below must return the same entity as
        // its only element.
        RevokedTokenEntity retrievedRevokedToken = dao.get(revokedToken.getEntityReference());
        Assert.assertEquals(retrievedRevokedToken, revokedToken);

        // Test with bulk get as well
        Collection<RevokedTokenEntity> entities = dao.get(ImmutableList.of(revokedToken.getEntityReference()));

        Assert.assertNotNull(entities);
        Assert.assertEquals(entities.size(), 1);
        Assert.assertEquals(revokedToken, entities.iterator().next());
    }

    @Test
    public void testNotImplemented() {
        // throws UnsupportedOperationExceptions:
        try {
            // Each call must throw UnsupportedOperationException. Returning normally reaches
            // Assert.fail, and the empty catch lets the expected exception pass.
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
    public void testGetRevokedTokensForAccount() {
        RevokedTokenEntity revokedToken = createRandomEntity();

        dao.create(revokedToken);

        // Every token in this class uses MdsMetadata.SYSTEM_ACCOUNT_ID, so the token just created
        // must be among that account's results.
        Collection<RevokedTokenEntity> revokedTokenEntities = dao.getRevokedTokensForAccount(revokedToken.getAccountId().getIdString());

        // Assert that revoked token exist
        Assert.assertTrue(revokedTokenEntities.size() >= 1);
    }

    @Test
    public void testPurgeExpiredTokens() {
        // First create a revoked token with an expired timestamp
        RevokedTokenEntity revokedToken = createRandomExpiredEntity();
        dao.create(revokedToken);

        // When we try to purge the expired tokens from this revoked set
        int purgedTokens = dao.purgeExpiredTokens(1000);

        // Assert that the expired token was purged
        Assert.assertEquals(1, purgedTokens);
    }

    private RevokedTokenEntity createRandomEntity() {
        UuidEntityId id = EntityId.createRandomEntityId(UuidEntityId.class);
        // Every test token belongs to the system account.
        UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;

        String token = "TOKEN_" + UUID.randomUUID().toString();

        // The last argument is the current time in whole seconds; toSeconds truncates, so
        // 1,234,567 ms becomes 1,234 s.
        return new RevokedTokenEntity(id, accountId, token, 10000L, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
    }

    private RevokedTokenEntity createRandomExpiredEntity() {
        UuidEntityId id = EntityId.createRandomEntityId(UuidEntityId.class);
        UuidEntityId accountId = MdsMetadata.SYSTEM_ACCOUNT_ID;

        String token = "TOKEN_" + UUID.randomUUID().toString();
        // Same as createRandomEntity except the timestamp is 20000 seconds earlier: for a clock at
        // 50,000,000 ms, 50,000 s becomes 30,000 s.
        return new RevokedTokenEntity(id, accountId, token, 10000L, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - 20000L);
    }

}
