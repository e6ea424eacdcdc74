/*
 * Integration tests for the LDAP configuration resource, covering a create/read/update/delete
 * round trip under a logged-in test account, the three independently switchable sections of
 * validate (connection, user query, groups query), and the choice of group-resolution strategy. A
 * static factory builds one fully populated configuration, and most tests derive variants from it
 * by copying it through newBuilder and blanking or zeroing one field. A case that validation
 * should reject expects an IllegalStateException. isValueEquals compares stored and expected
 * configurations with one assertion per field, and the CRUD test swaps the login context and
 * restores it at the end.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.BaseAuthResourceIntegrationTest;
import com.appdynamics.platform.services.auth.model.GroupsResolutionType;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.TestPrincipalFactory;
import com.appdynamics.platform.services.common.dto.CommonModel;

import java.util.List;
import java.util.UUID;

import org.testng.Assert;
import org.testng.annotations.Test;

public class LdapConfigResourceImplTest extends BaseAuthResourceIntegrationTest {

    /**
     * Builds a configuration owned by accountId whose object reference carries a fresh random
     * UUID, so repeated calls never collide on id. The bind DN embeds the same UUID, which also
     * makes two configs from one account differ in a compared field. Every other string is
     * non-empty, port is 1000, referrals are on with 5 hops, and nesting is on, so the result
     * passes all three validate sections, as the validate tests' baseline calls rely on.
     * lastSyncTime is the wall-clock time at build.
     */
    protected static Model.LdapConfiguration createRandomLdapConfig(String accountId) {
        String id = UUID.randomUUID().toString();
        // The type is the LdapConfig entity type id, and the account id ties the config to the
        // account that getLDAPConfigurationForAccount later looks up.
        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder().setId(id)
                                     .setType(AuthMetadata.LdapConfig_ENTITY_TYPE_ID.getIdString())
                                     .setAccountId(accountId)
                                     .build();

        // Field values are arbitrary placeholders; tests only care that they are non-empty,
        // positive or true, and that they survive a round trip unchanged.
        Model.LdapConfiguration dto = Model.LdapConfiguration.newBuilder().setObjectReference(ref)
                                        .setBindDn("test_bind_dn_" + id)
                                        .setConnectionTimeOut(1000)
                                        .setEnablePaging(true)
                                        .setEnableReferrals(true)
                                        .setVersion(10L)
                                        .setEncryptionScheme("scheme")
                                        .setGroupsQueryBaseDn("groupsQueryBaseDb")
                                        .setGroupsQueryDescriptionAttr("groupsQueryDescAttr")
                                        .setGroupsQueryDynGroupsFilter("groupsQueryDynGroupsFilter")
                                        .setGroupsQueryDynGroupsMemberAttr("groupsQueryDynGroupsMemberAttr")
                                        .setGroupsQueryFilter("groupsQueryFilter")
                                        .setGroupsQueryNameAttr("groupsQueryName")
                                        .setGroupsQueryNestingEnabled(true)
                                        .setGroupsQueryReferenceUserMembershipAttr("groupsQueryRefUserMemAttr")
                                        .setGroupsQueryUserMembershipAttr("groupsQueryUserMemAttr")
                                        .setHost("host")
                                        .setLastSyncTime(System.currentTimeMillis())
                                        .setMaxReferralHops(5)
                                        .setNestedGroupsMemberAttr("nestedGroupsMember")
                                        .setPageSize(10)
                                        .setPagingType("pagingType")
                                        .setPassword("password")
                                        .setPort(1000)
                                        .setSecure(true)
                                        .setSyncInterval(1000L)
                                        .setUserQueryBaseDn("uqBaseDn")
                                        .setUserQueryDisplayNameAttr("uqDispName")
                                        .setUserQueryEmailAttr("uqEmail")
                                        .setUserQueryFilter("uqFilter")
                                        .setUserQueryGroupsMembershipAttr("uqGroupsMemAttr")
                                        .setUserQueryLoginAttr("uqLoginAttr")
                                        .build();
        return dto;
    }

    /**
     * Walks one configuration through create, get by reference, get by id, update, second create,
     * list all, get for account and delete, checking at each step that what comes back equals what
     * went in. It runs as a user of a freshly created account, so it needs setupTestAccount and
     * the login service from the base class.
     */
    @Test
    public void testCrud() {
        Model.Account testAccount = setupTestAccount();
        String accountId = testAccount.getObjectReference().getId();

        // Kept so the test can log back in as the original context at the end, leaving the shared
        // login service as the other tests expect it.
        RequestContext originalContext = loginService.getCurrentContext();
        loginService.logout();

        // The test principal is built with the account id for both arguments.
        loginService.login(new RequestContext(
            TestPrincipalFactory.user(testAccount.getObjectReference().getId(), testAccount.getObjectReference().getId())));
        System.out.println("Current context " + loginService.getCurrentContext().getEffectivePrincipal());

        Model.LdapConfiguration ldapConfig = createRandomLdapConfig(accountId);

        // The created result must match the input field by field, including the whole object
        // reference, so the resource must keep the client-supplied id and account.
        Model.LdapConfiguration actual = ldapConfigurationResource.createLdapConfig(ldapConfig);
        Assert.assertTrue(isValueEquals(ldapConfig, actual));

        // Reads back by the reference the resource returned, then by bare id below; each read is
        // compared with the previous one, so the three objects must all agree.
        Model.LdapConfiguration retrieved = ldapConfigurationResource.getLdapConfig(actual.getObjectReference());
        Assert.assertTrue(isValueEquals(actual, retrieved));

        Model.LdapConfiguration retrievedById = ldapConfigurationResource.getLdapConfigById(retrieved.getObjectReference().getId());
        Assert.assertTrue(isValueEquals(retrieved, retrievedById));

        // Copies every field of the stored config, then changes port, sync interval and login
        // attribute.
        Model.LdapConfiguration.Builder ldapConfigBuilder = Model.LdapConfiguration.newBuilder(retrievedById);
        ldapConfigBuilder.setPort(2000)
            .setSyncInterval(2000L)
            .setUserQueryLoginAttr("updated");
        Model.LdapConfiguration updatedLdapConfig = ldapConfigBuilder.build();
        Model.LdapConfiguration retrievedUpdated = ldapConfigurationResource.updateLdapConfig(updatedLdapConfig);
        Assert.assertTrue(isValueEquals(updatedLdapConfig, retrievedUpdated));

        // Re-reads after the update so the test checks what was stored, not only what
        // updateLdapConfig echoed back.
        retrievedById = ldapConfigurationResource.getLdapConfigById(retrieved.getObjectReference().getId());
        Assert.assertTrue(isValueEquals(updatedLdapConfig, retrievedById));

        // Verify get-all after creating new ldapconfig

        Model.LdapConfiguration ldapConfig2 = createRandomLdapConfig(accountId);
        // A second config for the same account, with a different id and bind DN, so that get-all
        // has at least two entries from this test.
        Model.LdapConfiguration actualConfig2 = ldapConfigurationResource.createLdapConfig(ldapConfig2);
        Assert.assertTrue(isValueEquals(ldapConfig2, actualConfig2));

        List<Model.LdapConfiguration> allConfigs = ldapConfigurationResource.getAllLdapConfigs();
        // Only a lower bound, because configs created by other tests or runs may also be present.
        Assert.assertTrue(allConfigs.size() >= 2);

        // The account now has two configs; only non-null is checked, not which one is returned.
        Model.LdapConfiguration configForAccount = ldapConfigurationResource.getLDAPConfigurationForAccount(accountId);
        Assert.assertNotNull(configForAccount);


        // Deletes the first config only; the second one created above is left in place.
        ldapConfigurationResource.deleteLdapConfig(retrieved.getObjectReference().getId());

        retrievedById = ldapConfigurationResource.getLdapConfigById(retrieved.getObjectReference().getId());
        // A lookup of a deleted id is expected to return null rather than throw.
        Assert.assertNull(retrievedById);

        loginService.login(originalContext);
    }

    /**
     * Checks only the connection section of validate (first flag true, the others false). The
     * account id is random and no account is created, so validate needs no stored data. Each
     * negative case copies the valid base, breaks one field, and calls Assert.fail if validate
     * returns. The AssertionError from Assert.fail is not an IllegalStateException, so the empty
     * catch lets it through, while any other exception type also fails the test.
     */
    @Test
    public void testValidateLdapConnectionConfig(){
        Model.LdapConfiguration ldapConfiguration = createRandomLdapConfig(UUID.randomUUID().toString());
        // Baseline: the factory config must pass, so each later failure can be attributed to the
        // one changed field.
        ldapConfigurationResource.validate(ldapConfiguration, true, false, false);

        // If there is no bindDN, it throws exception which is expected
        Model.LdapConfiguration ldapConfig2 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
            .setBindDn("").build();
        try {
            ldapConfigurationResource.validate(ldapConfig2, true, false, false);
            Assert.fail();
        }catch (IllegalStateException e){}

        // If there is no host, it throws exception which is expected
        Model.LdapConfiguration ldapConfig3 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
                                            .setHost("").build();
        try {
            ldapConfigurationResource.validate(ldapConfig3, true, false, false);
            Assert.fail();
        }catch (IllegalStateException e){}

        // If port is not a value more than 0, it throws exception which is expected
        Model.LdapConfiguration ldapConfig4 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
                                            .setPort(0).build();
        // Port 0 is the boundary value; the base config uses 1000.
        try {
            ldapConfigurationResource.validate(ldapConfig4, true, false, false);
            Assert.fail();
        }catch (IllegalStateException e){}

        // If enableRefferals is true and referal hops is 0, it throws exception which is expected
        Model.LdapConfiguration ldapConfig5 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
                                            .setEnableReferrals(true).setMaxReferralHops(0).build();
        // Referrals are already enabled in the base config; only the hop count changes from 5 to
        // 0.
        try {
            ldapConfigurationResource.validate(ldapConfig5, true, false, false);
            Assert.fail();
        }catch (IllegalStateException e){}
    }

    /**
     * Checks only the user-query section (second flag). Both negative cases blank one of the two
     * user-query fields and expect IllegalStateException.
     */
    @Test
    public void testValidateLdapUserQueryConfig(){
        Model.LdapConfiguration ldapConfiguration = createRandomLdapConfig(UUID.randomUUID().toString());
        ldapConfigurationResource.validate(ldapConfiguration, false, true, false);

        Model.LdapConfiguration ldapConfig2 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
                                            .setUserQueryBaseDn("").build();

        // If there is no UserQueryBaseDn, it throws exception which is expected
        try {
            ldapConfigurationResource.validate(ldapConfig2, false, true, false);
            Assert.fail();
        }catch (IllegalStateException e){}

        // If there is no UserQueryLoginAttr, it throws exception which is expected
        Model.LdapConfiguration ldapConfig3 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
                                            .setUserQueryLoginAttr("").build();
        try {
            ldapConfigurationResource.validate(ldapConfig3, false, true, false);
            Assert.fail();
        }catch (IllegalStateException e){}
    }

    /**
     * Checks only the groups-query section (third flag), with the same
     * copy-one-change-and-expect-IllegalStateException pattern.
     */
    @Test
    public void testValidateLdapGroupsQueryConfig(){
        Model.LdapConfiguration ldapConfiguration = createRandomLdapConfig(UUID.randomUUID().toString());
        ldapConfigurationResource.validate(ldapConfiguration, false, false, true);

        // If there is no GroupsQueryNameAttr, it throws exception which is expected
        Model.LdapConfiguration ldapConfig2 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
                                            .setGroupsQueryNameAttr("").build();
        try {
            ldapConfigurationResource.validate(ldapConfig2, false, false, true);
            Assert.fail();
        }catch (IllegalStateException e){}

        // If GroupsQueryNestingEnabled is true but NestedGroupsMemberAttr and
        // GroupsQueryUserMembershipAttr are not provided, then it throws exception which is expected
        Model.LdapConfiguration ldapConfig3 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
                                            .setGroupsQueryNestingEnabled(true)
                                            .setNestedGroupsMemberAttr("")
                                            .setGroupsQueryUserMembershipAttr("")
                                            .build();
        // Nesting is already true in the base config; both attributes are blanked together, so
        // this case does not show whether one of them alone is enough.
        try {
            ldapConfigurationResource.validate(ldapConfig3, false, false, true);
            Assert.fail();
        }catch (IllegalStateException e){}
    }

    @Test
    public void testValidateLdapGroupsQueryConfigWithBlankGroupsQueryBaseDN(){
        // groups resolution without groupsQueryBaseDN is supported and
        // this test validates the same
        Model.LdapConfiguration ldapConfiguration = createRandomLdapConfig(UUID.randomUUID().toString());
        ldapConfigurationResource.validate(ldapConfiguration, false, false, true);

        // Blank GroupsQueryBaseDn and GroupsQueryNameAttr pass validation
        Model.LdapConfiguration ldapConfig2 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
            .setGroupsQueryBaseDn("")
            .setGroupsQueryNameAttr("")
            .build();
        // With the base DN also blank, a blank name attribute passes. The same blank name
        // attribute fails in testValidateLdapGroupsQueryConfig, where the base DN is set. So the
        // name attribute is required only while a groups base DN is present.
        ldapConfigurationResource.validate(ldapConfig2, false, false, true);
    }

    /**
     * getGroupResolutionStrategy needs no stored data; it is called directly on built configs. The
     * expectations imply that a non-empty userQueryGroupsMembershipAttr yields USER_MEMBER
     * whatever the groups-query fields hold. Only when it is blank does the static group
     * membership route apply.
     */
    @Test
    public void testGroupsResolutionStrategy() {

        // The base config has every strategy-related field filled, so it is the case where more
        // than one strategy could apply.
        final Model.LdapConfiguration ldapConfiguration = createRandomLdapConfig(UUID.randomUUID().toString());

        // For an ldapConfiguration that has all the options for all group resolution strategies
        // the resolution strategy is USER_MEMBER
        Assert.assertEquals(ldapConfigurationResource.getGroupResolutionStrategy(ldapConfiguration),
            GroupsResolutionType.USER_MEMBER);

        // If userQueryGroupsMembershipAttr is blank, then the strategy should be STATIC_GROUP_MEMBER_OF
        Model.LdapConfiguration ldapConfig2 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
            .setUserQueryGroupsMembershipAttr("").build();
        Assert.assertEquals(ldapConfigurationResource.getGroupResolutionStrategy(ldapConfig2),
            GroupsResolutionType.STATIC_GROUP_MEMBER_OF);

        // If GroupsQueryBaseDN is blank, userQueryGroupsMembershipAttr still decides,
        // so the strategy should be USER_MEMBER
        Model.LdapConfiguration ldapConfig3 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
            .setGroupsQueryBaseDn("").build();
        Assert.assertEquals(ldapConfigurationResource.getGroupResolutionStrategy(ldapConfig3),
            GroupsResolutionType.USER_MEMBER);

        // If groupsQueryUserMembershipAttr is blank, static groups cannot be resolved and
        // userQueryGroupsMembershipAttr decides, so the strategy should be USER_MEMBER
        Model.LdapConfiguration ldapConfig4 = Model.LdapConfiguration.newBuilder(ldapConfiguration)
            .setGroupsQueryUserMembershipAttr("").build();
        Assert.assertEquals(ldapConfigurationResource.getGroupResolutionStrategy(ldapConfig4),
            GroupsResolutionType.USER_MEMBER);

    }

    /**
     * Asserts equality field by field and throws an AssertionError at the first mismatch, naming
     * the actual and expected values. Fields not listed, such as port, version,
     * groupsQueryNestingEnabled, groupsQueryDynGroupsMemberAttr and
     * groupsQueryReferenceUserMembershipAttr, are not compared.
     */
    private boolean isValueEquals(Model.LdapConfiguration expected, Model.LdapConfiguration actual){
        // The reference is compared as a whole message: id, type and account id must all match.
        Assert.assertEquals(actual.getObjectReference(), expected.getObjectReference());
        Assert.assertEquals(actual.getSecure(), expected.getSecure());
        Assert.assertEquals(actual.getEnablePaging(), expected.getEnablePaging());
        Assert.assertEquals(actual.getPagingType(), expected.getPagingType());
        Assert.assertEquals(actual.getPageSize(), expected.getPageSize());
        Assert.assertEquals(actual.getHost(), expected.getHost());
        Assert.assertEquals(actual.getPassword(), expected.getPassword());
        Assert.assertEquals(actual.getEnableReferrals(), expected.getEnableReferrals());
        Assert.assertEquals(actual.getMaxReferralHops(), expected.getMaxReferralHops());
        Assert.assertEquals(actual.getBindDn(), expected.getBindDn());
        Assert.assertEquals(actual.getSyncInterval(), expected.getSyncInterval());
        Assert.assertEquals(actual.getConnectionTimeOut(), expected.getConnectionTimeOut());
        // Compared exactly, so the store must keep the millisecond timestamp set by the factory.
        Assert.assertEquals(actual.getLastSyncTime(), expected.getLastSyncTime());
        Assert.assertEquals(actual.getUserQueryBaseDn(), expected.getUserQueryBaseDn());
        Assert.assertEquals(actual.getUserQueryDisplayNameAttr(), expected.getUserQueryDisplayNameAttr());
        Assert.assertEquals(actual.getUserQueryEmailAttr(), expected.getUserQueryEmailAttr());
        Assert.assertEquals(actual.getUserQueryFilter(), expected.getUserQueryFilter());
        Assert.assertEquals(actual.getUserQueryGroupsMembershipAttr(), expected.getUserQueryGroupsMembershipAttr());
        Assert.assertEquals(actual.getUserQueryLoginAttr(), expected.getUserQueryLoginAttr());
        Assert.assertEquals(actual.getGroupsQueryBaseDn(), expected.getGroupsQueryBaseDn());
        Assert.assertEquals(actual.getGroupsQueryDescriptionAttr(), expected.getGroupsQueryDescriptionAttr());
        Assert.assertEquals(actual.getGroupsQueryDynGroupsFilter(), expected.getGroupsQueryDynGroupsFilter());
        Assert.assertEquals(actual.getGroupsQueryUserMembershipAttr(), expected.getGroupsQueryUserMembershipAttr());
        Assert.assertEquals(actual.getGroupsQueryFilter(), expected.getGroupsQueryFilter());
        Assert.assertEquals(actual.getGroupsQueryNameAttr(), expected.getGroupsQueryNameAttr());
        Assert.assertEquals(actual.getGroupsQueryUserMembershipAttr(), expected.getGroupsQueryUserMembershipAttr());
        Assert.assertEquals(actual.getNestedGroupsMemberAttr(), expected.getNestedGroupsMemberAttr());
        Assert.assertEquals(actual.getEncryptionScheme(), expected.getEncryptionScheme());

        // Always true if reached; any difference has already thrown, so the callers' assertTrue
        // never sees false.
        return true;
    }

}
