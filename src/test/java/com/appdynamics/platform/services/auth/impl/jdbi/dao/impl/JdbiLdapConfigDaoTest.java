/*
 * Integration tests for JdbiLdapConfigDao, run through the JDBI handle inherited from
 * BaseJdbiDaoTest, with getSchema naming mds_auth as the schema. Before each test, setUpMethod
 * builds a fresh DAO from the inherited collaborators. Each test creates LDAP configuration
 * entities through LdapTestHelper under one fixed account id. It then reads them back by entity
 * reference, by full listing, by account, or by a natural key made of account id, host and port.
 * testCRUD and testEntityVersioning also update and delete, checking field round trips, version
 * numbers and that a deleted row reads back as null. This class truncates no table, so the listing
 * checks look for the created ids instead of exact counts.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.impl.ldap.LdapTestHelper;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.LdapConfigNaturalKey;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.LdapConfigurationEntity;
import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiDaoTest;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;

import java.util.ArrayList;
import java.util.Collection;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

public class JdbiLdapConfigDaoTest extends BaseJdbiDaoTest {

    /**
     * Rebuilt before every test method, so no DAO state carries from one test to the next.
     */
    JdbiLdapConfigDao dao;
    /**
     * Account id passed to LdapTestHelper for every configuration created in this class;
     * testGetAllForAccount queries by its id string.
     */
    static final UuidEntityId SYSTEM_ACCOUNT_UUID = new UuidEntityId("00000000-0000-0000-0000-000000000001");

    @BeforeMethod
    @Override
    public void setUpMethod() {
        // Runs the base setup first, so the DAO below is built from whatever handle and
        // collaborators that setup leaves in the inherited fields.
        super.setUpMethod();
        dao = new JdbiLdapConfigDao(mockIdentityAccessClient, requestContextService, lifeCycleStateRecorder, handle);
    }

    @Test
    public void testCRUD() throws Exception {
        // Create a LdapConfig row.
        LdapConfigurationEntity ldapConfigEntity = LdapTestHelper.createLdapConfigEntity(SYSTEM_ACCOUNT_UUID);
        // The entity keeps its own id, so its entity reference can be used straight away to read
        // the stored row back.
        dao.create(ldapConfigEntity);

        // Get
        LdapConfigurationEntity retrieved = dao.get(ldapConfigEntity.getEntityReference());

        // Validate
        Assert.assertNotNull(retrieved);
        // The type id comes from the stored row's metadata rather than from the helper, so this
        // checks that the DAO tags rows with the LdapConfig type.
        Assert.assertEquals(AuthMetadata.LdapConfig_ENTITY_TYPE_ID, retrieved.getTypeId());
        // Compares the id carried inside the returned reference with the id assigned before
        // create, which shows the row was found under the same key.
        Assert.assertEquals(retrieved.getEntityReference().getId(), ldapConfigEntity.getId());
        Assert.assertEquals(retrieved.getVersion(), ldapConfigEntity.getVersion());
        // From here on, each assertion checks that one column survived the write and read
        // unchanged, covering connection, paging, referral, bind and sync settings.
        Assert.assertEquals(retrieved.isSecure(), ldapConfigEntity.isSecure());
        Assert.assertEquals(retrieved.isEnablePaging(), ldapConfigEntity.isEnablePaging());
        Assert.assertEquals(retrieved.getPagingControlType(), ldapConfigEntity.getPagingControlType());
        Assert.assertEquals(retrieved.getPageSize(), ldapConfigEntity.getPageSize());
        Assert.assertEquals(retrieved.getHost(), ldapConfigEntity.getHost());
        // The password is compared as returned by the getter on both sides, so this passes whether
        // the DAO stores it as given or converts it and converts it back on read.
        Assert.assertEquals(retrieved.getPassword(), ldapConfigEntity.getPassword());
        Assert.assertEquals(retrieved.isEnableReferrals(), ldapConfigEntity.isEnableReferrals());
        Assert.assertEquals(retrieved.getMaxReferralHops(), ldapConfigEntity.getMaxReferralHops());
        Assert.assertEquals(retrieved.getBindDN(), ldapConfigEntity.getBindDN());
        Assert.assertEquals(retrieved.getPort(), ldapConfigEntity.getPort());
        Assert.assertEquals(retrieved.getSyncInterval(), ldapConfigEntity.getSyncInterval());
        Assert.assertEquals(retrieved.getConnectionTimeOut(), ldapConfigEntity.getConnectionTimeOut());
        Assert.assertEquals(retrieved.getLastSyncTime(), ldapConfigEntity.getLastSyncTime());

        // User-query settings: base DN, display-name, email, login and group-membership
        // attributes, and the filter.
        Assert.assertEquals(retrieved.getUserQueryBaseDN(), ldapConfigEntity.getUserQueryBaseDN());
        Assert.assertEquals(retrieved.getUserQueryDisplayNameAttr(), ldapConfigEntity.getUserQueryDisplayNameAttr());
        Assert.assertEquals(retrieved.getUserQueryEmailAttr(), ldapConfigEntity.getUserQueryEmailAttr());
        Assert.assertEquals(retrieved.getUserQueryFilter(), ldapConfigEntity.getUserQueryFilter());
        Assert.assertEquals(
                retrieved.getUserQueryGroupsMembershipAttr(), ldapConfigEntity.getUserQueryGroupsMembershipAttr()
        );
        Assert.assertEquals(retrieved.getUserQueryLoginAttr(), ldapConfigEntity.getUserQueryLoginAttr());

        // Group-query settings, including the dynamic-groups filter, the nesting flag and the
        // nested member attribute.
        Assert.assertEquals(
                retrieved.getGroupsQueryBaseDN(), ldapConfigEntity.getGroupsQueryBaseDN()
        );
        Assert.assertEquals(
                retrieved.getGroupsQueryDescriptionAttr(), ldapConfigEntity.getGroupsQueryDescriptionAttr()
        );
        Assert.assertEquals(
                retrieved.getGroupsQueryDynamicGroupsFilter(), ldapConfigEntity.getGroupsQueryDynamicGroupsFilter()
        );
        Assert.assertEquals(
                retrieved.getGroupsQueryUserMembershipAttr(), ldapConfigEntity.getGroupsQueryUserMembershipAttr()
        );
        Assert.assertEquals(
                retrieved.getGroupsQueryFilter(), ldapConfigEntity.getGroupsQueryFilter()
        );
        Assert.assertEquals(
                retrieved.getGroupsQueryNameAttr(), ldapConfigEntity.getGroupsQueryNameAttr()
        );

        Assert.assertEquals(
                retrieved.isGroupsQueryNestingEnabled(), ldapConfigEntity.isGroupsQueryNestingEnabled()
        );
        Assert.assertEquals(
                retrieved.getGroupsQueryUserMembershipAttr(), ldapConfigEntity.getGroupsQueryUserMembershipAttr()
        );
        Assert.assertEquals(
                retrieved.getNestedGroupsMemberAttribute(), ldapConfigEntity.getNestedGroupsMemberAttribute()
        );

        // The encryption scheme is checked last, after all the query attributes.
        Assert.assertEquals(retrieved.getEncryptionScheme(), ldapConfigEntity.getEncryptionScheme());

        // Update
        String updatedHost = "Updated Host" + System.currentTimeMillis();
        // The host gets a current-millisecond suffix, so it differs from the helper's value and
        // the read-back below proves the update was written.
        retrieved.setHost(updatedHost);
        // Updates the instance that was read back, so it carries the stored version and id.
        dao.update(retrieved);

        // Validate
        retrieved = dao.get(retrieved.getEntityReference());

        Assert.assertNotNull(retrieved);
        // Only the host is checked after the update; the other fields were already covered by the
        // round trip above.
        Assert.assertEquals(retrieved.getHost(), updatedHost);

        // Delete
        dao.delete(retrieved.getEntityReference());

        // Validate
        retrieved = dao.get(retrieved.getEntityReference());

        // After delete, get returns null rather than throwing, and the test relies on that.
        Assert.assertNull(retrieved);
    }


    @Test
    public void testEntityVersioning() throws Exception {

        // Create a LdapConfig row.
        LdapConfigurationEntity ldapConfigEntity = LdapTestHelper.createLdapConfigEntity(SYSTEM_ACCOUNT_UUID);
        // A newly created row is expected to read back with version 0.
        dao.create(ldapConfigEntity);

        // Get
        LdapConfigurationEntity retrieved = dao.get(ldapConfigEntity.getEntityReference());

        // Validate
        Assert.assertEquals(retrieved.getVersion(), 0L);

        // Update
        String updatedHost = "Updated Host" + System.currentTimeMillis();
        ldapConfigEntity.setHost(updatedHost);
        dao.update(retrieved);

        // Get again
        retrieved = dao.get(ldapConfigEntity.getEntityReference());
        // Validate updates work as update and versioning should work
        Assert.assertNotNull(retrieved);
        // Each update call is expected to raise the stored version by exactly one: 0 after create,
        // 1 after the first update, 2 after the second.
        Assert.assertEquals(retrieved.getVersion(), 1L);

        // Update Again
        updatedHost = "Updated Host" + System.currentTimeMillis();
        ldapConfigEntity.setHost(updatedHost);
        dao.update(retrieved);

        retrieved = dao.get(ldapConfigEntity.getEntityReference());
        // Validate updates work as update and versioning should work
        Assert.assertNotNull(retrieved);
        // Second update: version 1 becomes 2.
        Assert.assertEquals(retrieved.getVersion(), 2L);

        // Delete
        dao.delete(retrieved.getEntityReference());

        // Validate
        retrieved = dao.get(ldapConfigEntity.getEntityReference());

        // Lookup by the original entity's reference after delete must also give null.
        Assert.assertNull(retrieved);
    }


    @Test
    public void testGetAll() throws Exception {
        // Get all before adding anything.
        Collection<LdapConfigurationEntity> retrieved = dao.getAll();
        // Only non-null is required before inserting, because the table may already hold rows.
        Assert.assertNotNull(retrieved);

        // Add LdapConfig
        LdapConfigurationEntity entity = LdapTestHelper.createLdapConfigEntity(SYSTEM_ACCOUNT_UUID);
        dao.create(entity);

        // Create another LdapConfig with the same account ID.
        LdapConfigurationEntity entity2 = LdapTestHelper.createLdapConfigEntity(SYSTEM_ACCOUNT_UUID);
        // Both entities use the same account id, so creating a second one shows that two
        // configurations can share an account when host or port differ, or when the helper
        // generates distinct values.
        dao.create(entity2);

        Collection<LdapConfigurationEntity> entityList = new ArrayList<>();
        entityList.add(entity);
        entityList.add(entity2);

        retrieved = dao.getAll();

        Assert.assertNotNull(retrieved);
        // The size check allows rows beyond the two created here; the id filter below picks out
        // just those two.
        Assert.assertTrue(retrieved.size() >= 2);

        // Matches on id strings rather than entity equality. A count of exactly 2 means each
        // created row came back once.
        Long foundCount = retrieved.stream().filter(l -> l.getId().getIdString().equals(entity.getId().getIdString()) ||
                l.getId().getIdString().equals(entity2.getId().getIdString())).count();

        Assert.assertTrue(foundCount == 2);
    }


    @Test
    public void testGetAllForAccount() throws Exception {
        // Get all for account before adding anything.
        Collection<LdapConfigurationEntity> retrieved = dao.getConfigsForAccount(SYSTEM_ACCOUNT_UUID.getIdString());
        // Only non-null is required here; an account with no configurations is expected to give a
        // collection, not null.
        Assert.assertNotNull(retrieved);

        // Add LdapConfig
        LdapConfigurationEntity entity = LdapTestHelper.createLdapConfigEntity(SYSTEM_ACCOUNT_UUID);
        dao.create(entity);

        // Create another LdapConfig with the same account ID.
        LdapConfigurationEntity entity2 = LdapTestHelper.createLdapConfigEntity(SYSTEM_ACCOUNT_UUID);
        dao.create(entity2);

        Collection<LdapConfigurationEntity> entityList = new ArrayList<>();
        entityList.add(entity);
        entityList.add(entity2);

        // Both created entities use SYSTEM_ACCOUNT_UUID, so both must appear in the result for
        // that account's id string.
        retrieved = dao.getConfigsForAccount(SYSTEM_ACCOUNT_UUID.getIdString());
        Assert.assertNotNull(retrieved);
        Assert.assertTrue(retrieved.size() >= 2);

        Long foundCount = retrieved.stream().filter(l -> l.getId().getIdString().equals(entity.getId().getIdString()) ||
                l.getId().getIdString().equals(entity2.getId().getIdString())).count();

        // As in testGetAll, a count of exactly 2 means each created row was returned once for this
        // account.
        Assert.assertTrue(foundCount == 2);
    }


    @Test
    public void testGetByKey() throws Exception {
        // Create a LdapConfig
        LdapConfigurationEntity entity = LdapTestHelper.createLdapConfigEntity(SYSTEM_ACCOUNT_UUID);
        // A fixed host and port give this row a known natural key, which is rebuilt below from the
        // stored values.
        entity.setHost("uniqueHost");
        entity.setPort(1001);
        dao.create(entity);

        // Get and validate. This will get the latest version.
        LdapConfigurationEntity retrieved = dao.get(entity.getEntityReference());
        // The natural key is built from the stored row's account id string, host and port, plus
        // the LdapConfig type id and account id, so the lookup goes through the key columns and
        // not the entity id.
        EntityNaturalReference<LdapConfigNaturalKey> key = new EntityNaturalReference<>(
                new LdapConfigNaturalKey(retrieved.getAccountId().getIdString(), retrieved.getHost(), retrieved.getPort()),
                AuthMetadata.LdapConfig_ENTITY_TYPE_ID,
                retrieved.getAccountId());
        retrieved = dao.getByNaturalKey(key);

        Assert.assertNotNull(retrieved);
        Assert.assertEquals(retrieved.getHost(), entity.getHost());
        // Host and port equal to those set before create show the natural-key lookup found this
        // row.
        Assert.assertEquals(retrieved.getPort(), entity.getPort());
    }

    @Test
    public void testGetByKeys() throws Exception {
        // Create a LdapConfig
        LdapConfigurationEntity entity = LdapTestHelper.createLdapConfigEntity(SYSTEM_ACCOUNT_UUID);
        // Host names get a millisecond suffix, so each run creates keys that earlier rows are
        // unlikely to share.
        entity.setHost("uniqueHost" + System.currentTimeMillis());
        entity.setPort(1001);
        dao.create(entity);

        LdapConfigurationEntity entity2 = LdapTestHelper.createLdapConfigEntity(SYSTEM_ACCOUNT_UUID);
        entity2.setHost("uniqueHost2" + System.currentTimeMillis());
        // A different port from the first entity (1001 and 1002), so the two natural keys differ
        // in port as well as host.
        entity2.setPort(1002);
        dao.create(entity2);

        // Get and validate. This will get the latest version.
        EntityNaturalReference<LdapConfigNaturalKey> key = new EntityNaturalReference<>(
                new LdapConfigNaturalKey(entity.getAccountId().getIdString(), entity.getHost(), entity.getPort()),
                AuthMetadata.LdapConfig_ENTITY_TYPE_ID,
                entity.getAccountId());
        EntityNaturalReference<LdapConfigNaturalKey> key2 = new EntityNaturalReference<>(
                new LdapConfigNaturalKey(entity2.getAccountId().getIdString(), entity2.getHost(), entity2.getPort()),
                AuthMetadata.LdapConfig_ENTITY_TYPE_ID,
                entity2.getAccountId());

        Collection<EntityNaturalReference<LdapConfigNaturalKey>> keys = new ArrayList<>();
        keys.add(key);
        keys.add(key2);

        // Bulk lookup takes a collection of natural references and returns a collection of
        // matching entities.
        Collection<LdapConfigurationEntity> entities = dao.getByNaturalKey(keys);
        Assert.assertNotNull(entities);

        // validate if not found, no exception is thrown and no entities are returned.
        key = new EntityNaturalReference<>(
                new LdapConfigNaturalKey(entity.getAccountId().getIdString(), "random" + System.currentTimeMillis(), entity.getPort()),
                AuthMetadata.LdapConfig_ENTITY_TYPE_ID,
                entity.getAccountId());
        key2 = new EntityNaturalReference<>(
                new LdapConfigNaturalKey(entity2.getAccountId().getIdString(), "random" + System.currentTimeMillis(), entity2.getPort()),
                AuthMetadata.LdapConfig_ENTITY_TYPE_ID,
                entity2.getAccountId());

        keys = new ArrayList<>();
        keys.add(key);
        keys.add(key2);

        entities = dao.getByNaturalKey(keys);
        Assert.assertNotNull(entities);
        // Unmatched keys are dropped from the bulk result, giving an empty collection rather than
        // an exception or null entries.
        Assert.assertEquals(entities.size(), 0);
    }

    /**
     * Base-class hook that names mds_auth as the schema for these DAO tests.
     */
    @Override
    protected String getSchema() {
        return "mds_auth";
    }
}
