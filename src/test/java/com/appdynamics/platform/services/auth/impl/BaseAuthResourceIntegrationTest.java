/*
 * TestNG base for auth-service integration tests on the mds_auth schema, with Guice modules that
 * wire the auth DAOs and authentication services and replace the RBAC services with Mockito mocks.
 * setupClass reads each auth resource from the injector once per class, saves the caller's request
 * context and logs in as root; teardownClass logs back into that saved context after the base
 * teardown. Static builders make accounts, users, API clients and SAML configurations with random
 * ids, and setupTestAccount saves an account under a short root login. Subclasses use the
 * protected resource fields, which are set only after setupClass has run.
 */
package com.appdynamics.platform.services.auth.impl;

import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.ApiClientResource;
import com.appdynamics.platform.services.auth.ApiKeyHashingAdmin;
import com.appdynamics.platform.services.auth.ApiKeyResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.AuthenticationResource;
import com.appdynamics.platform.services.auth.LdapAuthenticationResource;
import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.LdapConnectionResource;
import com.appdynamics.platform.services.auth.LdapSyncResource;
import com.appdynamics.platform.services.auth.SamlAuthenticationResource;
import com.appdynamics.platform.services.auth.SamlConfigurationResource;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.jdbi.dao.impl.JdbiAuthDaoModule;
import com.appdynamics.platform.services.auth.impl.module.AuthenticationModule;
import com.appdynamics.platform.services.auth.impl.resource.ApiKeyHashingAdminImpl;
import com.appdynamics.platform.services.auth.impl.saml.util.FingerprintUtil;
import com.appdynamics.platform.services.common.RequestContext;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.EntityStoreLifecycleListener;
import com.appdynamics.platform.services.entitystore.impl.EntityStoreImpl;
import com.appdynamics.platform.services.entitystore.jdbi.configuration.JdbiServicePersistenceConfiguration;
import com.appdynamics.platform.services.entitystore.jdbi.dao.BaseJdbiEntityStoreIntegrationTest;
import com.appdynamics.platform.services.entitystore.jdbi.upgrade.BaseJdbiEntityStoreUpgrade;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.rbac.AccessManagementService;
import com.appdynamics.platform.services.rbac.PrincipalPermissionResource;
import com.appdynamics.platform.services.rbac.RbacAdmin;
import com.google.inject.AbstractModule;
import com.google.inject.Module;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.mockito.Mockito;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;

public class BaseAuthResourceIntegrationTest extends BaseJdbiEntityStoreIntegrationTest<JdbiServicePersistenceConfiguration, BaseJdbiEntityStoreUpgrade<JdbiServicePersistenceConfiguration>> {

    /**
     * Account id that createRandomUser() uses when no account is given; it is only written into
     * the user's object reference and is not created here.
     */
    static final UuidEntityId SYSTEM_ACCOUNT_UUID = new UuidEntityId("00000000-0000-0000-0000-000000000001");

    /**
     * These resource fields are set by setupClass from the injector and stay null until it runs.
     */
    protected SamlConfigurationResource samlConfigurationResource;
    protected AuthenticationResource authenticationResource;
    protected LdapConfigurationResource ldapConfigurationResource;
    protected LdapConnectionResource ldapConnectionResource;
    protected LdapAuthenticationResource ldapAuthenticationResource;
    protected SamlAuthenticationResource samlAuthenticationResource;
    protected LdapSyncResource ldapSyncResource;

    protected UserResource userResource;
    protected ApiKeyResource apiKeyResource;
    protected ApiClientResource apiClientResource;
    protected AccountResource accountResource;

    /**
     * Taken from the injector, where getModules binds RbacAdmin to a Mockito mock, so tests can
     * stub or verify it.
     */
    protected RbacAdmin rbacAdmin;

    /**
     * Context that was active before setupClass logged in as root; teardownClass logs back into
     * it.
     */
    protected RequestContext beforeTestContext;

    @Override
    @BeforeClass
    protected void setupClass() {
        // Called first because every later line reads the inherited injector and loginService.
        super.setupClass();
        samlConfigurationResource = injector.getInstance(SamlConfigurationResource.class);
        authenticationResource = injector.getInstance(AuthenticationResource.class);
        ldapConnectionResource = injector.getInstance(LdapConnectionResource.class);
        ldapConfigurationResource = injector.getInstance(LdapConfigurationResource.class);
        ldapAuthenticationResource = injector.getInstance(LdapAuthenticationResource.class);
        samlAuthenticationResource = injector.getInstance(SamlAuthenticationResource.class);
        ldapSyncResource = injector.getInstance(LdapSyncResource.class);

        userResource = injector.getInstance(UserResource.class);
        apiKeyResource = injector.getInstance(ApiKeyResource.class);
        apiClientResource = injector.getInstance(ApiClientResource.class);
        accountResource = injector.getInstance(AccountResource.class);
        rbacAdmin = injector.getInstance(RbacAdmin.class);

        // Read before the root login replaces it, so teardownClass can give the caller its session
        // back.
        beforeTestContext = loginService.getCurrentContext();
        loginService.loginAsRoot();
    }

    @Override
    @AfterClass
    protected void teardownClass() {
        // Root stays logged in through the base teardown, and the saved context is restored only
        // after it.
        super.teardownClass();
        loginService.login(beforeTestContext);
    }

    @Override
    protected String getSchema() {
        return "mds_auth";
    }

    @Override
    protected Class<BaseJdbiEntityStoreUpgrade<JdbiServicePersistenceConfiguration>> getUpgradeClass() {
        return null;
    }

    @Override
    protected JdbiServicePersistenceConfiguration createConfig() {
        return new JdbiServicePersistenceConfiguration();
    }

    @Override
    protected List<Module> getModules() {
        // A capacity of 4 matches the four modules added below.
        List<Module> result = new ArrayList<>(4);
        result.add(new JdbiAuthDaoModule());
        result.add(new AuthenticationModule());
        // Binds the RBAC dependencies to Mockito mocks, so auth code that needs them gets objects
        // that return default values unless a test stubs them.
        result.add(new AbstractModule() {
            @Override
            protected void configure() {
                bind(RbacAdmin.class).toInstance(Mockito.mock(RbacAdmin.class));
                bind(AccessManagementService.class).toInstance(Mockito.mock(AccessManagementService.class));
                bind(PrincipalPermissionResource.class).toInstance(Mockito.mock(PrincipalPermissionResource.class));
            }
        });
        result.add(new AbstractModule() {
            @Override
            protected void configure() {
                // Resolves lifecycle listener injection to the entity-store implementation.
                bind(EntityStoreLifecycleListener.class).to(EntityStoreImpl.class);
                // The API key hashing the auth service shares with the controller (bound there by
                // AuthDualWriteModule).
                bind(ApiKeyHashingAdmin.class).to(ApiKeyHashingAdminImpl.class);
            }
        });
        return result;
    }

    /**
     * Builds an unsaved account with a fresh UUID as its id and a name and display name made from
     * it (id abc gives test_abc and Test abc), plus a separate random global name and access key,
     * version 10 and two user-defined tags; the reference's account id is the root account.
     */
    private static Model.Account createRandomAccount(Model.SecurityProviderType securityProviderType) {
        String id = UUID.randomUUID().toString();
        CommonModel.Tag tag1 = CommonModel.Tag.newBuilder().setName("tag1").setValue("TagValue1").setTagType(CommonModel.TagType.USER_DEFINED).build();
        CommonModel.Tag tag2 = CommonModel.Tag.newBuilder().setName("tag2").setValue("TagValue2").setTagType(CommonModel.TagType.USER_DEFINED).build();

        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder().setId(id).setType(AuthMetadata.Account_ENTITY_TYPE_ID.getIdString())
                .setAccountId(MdsMetadata.ROOT_ACCOUNT_ID.getIdString()).build();
        Model.Account dto = Model.Account.newBuilder().setObjectReference(ref).setName("test_" + id).setDisplayName("Test " + id).setGlobalAccountName(UUID.randomUUID().toString())
                .setAccessKey(UUID.randomUUID().toString()).setActive(true).setVersion(10).setSecurityProviderType(securityProviderType)
                .setControllerUrl("http://localhost:8080/controller").setEncryptionScheme("scs").addTags(tag1).addTags(tag2)
                .build();
        return dto;
    }

    /**
     * INTERNAL-provider variant; the LDAP and SAML helpers below differ from it only in provider
     * type.
     */
    protected static Model.Account createRandomAccount() {
        return createRandomAccount(Model.SecurityProviderType.INTERNAL);
    }

    protected static Model.Account createRandomLdapAccount() {
        return createRandomAccount(Model.SecurityProviderType.LDAP);
    }

    protected static Model.Account createRandomSamlAccount() {
        return createRandomAccount(Model.SecurityProviderType.SAML);
    }

    /**
     * Builds an active API client under the given account with a random id, a default token TTL of
     * 5000 and a fixed secret; the name embeds the current millisecond, so two calls in the same
     * millisecond give the same name.
     */
    protected static Model.ApiClient createRandomApiClient(String accountId) {
        CommonModel.ObjectReference objectReference = CommonModel.ObjectReference.newBuilder()
                .setId(UUID.randomUUID().toString())
                .setType(AuthMetadata.API_CLIENT_ENTITY_TYPE_ID.getIdString())
                .setAccountId(accountId)
                .build();
        return Model.ApiClient.newBuilder().setName("TestApiClient_" + System.currentTimeMillis())
                .setDescription("Test Api Client")
                .setObjectReference(objectReference)
                .setDefaultTokenTtl(5000L)
                .setSecret("MySecret")
                .setActive(true)
                .build();
    }

    /**
     * Passes SYSTEM_ACCOUNT_UUID on to the two-argument builder, which adds the INTERNAL provider.
     */
    protected static Model.User createRandomUser() {
        return createRandomUser(SYSTEM_ACCOUNT_UUID.getIdString());
    }

    protected static Model.User createRandomUser(String accountId) {
        return createRandomUser(accountId, Model.SecurityProviderType.INTERNAL);
    }

    /**
     * Builds an unsaved, active and visible user at version 2 with fixed display name, email,
     * password and preferences; users built in the same millisecond get the same name.
     */
    protected static Model.User createRandomUser(String accountId, Model.SecurityProviderType securityProviderType) {
        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder().setId("")
                .setAccountId(accountId).setType(AuthMetadata.USER_ENTITY_TYPE_ID.getIdString())
                .build();
        Model.User.Builder builder = Model.User.newBuilder();
        builder.setObjectReference(ref);
        builder.setVersion(2);
        // Computed once and reused for the provider name, so the name and provider name always
        // match.
        String name = "name" + System.currentTimeMillis();
        builder.setName(name);
        builder.setDisplayName("displayName");
        builder.setEmail("email");
        builder.setPassword("password");
        builder.setActive(true);
        builder.setSecurityProviderType(securityProviderType);
        builder.setProviderName(name);
        builder.setPreferences("preferences");
        builder.setHidden(false);
        return builder.build();
    }

    /**
     * Returns a saved account by switching to root for a moment: any existing context is logged
     * out, root logs in, the account is created, root logs out and the earlier context logs back
     * in. If createAccount throws, root stays logged in and the earlier context is not restored.
     * The result is the account returned by createAccount, not the built input.
     */
    protected Model.Account setupTestAccount() {
        RequestContext existingContext = loginService.getCurrentContext();
        if (existingContext != null) {
            loginService.logout();
        }
        loginService.loginAsRoot();

        Model.Account account = createRandomAccount();
        account.getName();
        String currentAccountId = account.getObjectReference().getId();

        System.out.println("Current account " + currentAccountId);

        Model.Account actual = accountResource.createAccount(account);
        // Root logs out before the earlier context is restored, so the two sessions never overlap;
        // when there was no earlier context, the call ends with nobody logged in.
        loginService.logout();
        if (existingContext != null) {
            loginService.login(existingContext);
        }
        return actual;
    }

    /**
     * Builds an unsaved SAML configuration for the given account with a random id, version 10,
     * local login and logout URLs, the fixed certificate below and literal attribute and
     * access-control settings; group values are not in LDAP format and attribute-based access
     * control is off.
     */
    public static Model.SamlAuthConfiguration createRandomSamlConfig(String accountId) {
        // The certificate lines are joined with embedded newlines, and this same string feeds both
        // setCertificate and the fingerprint calculation.
        String encodedCertificate = ("MIIECDCCAvCgAwIBAgIUWyM6sLYWmCc9f+D0tMdZwL54QtMwDQYJKoZIhvcNAQEF\n" +
                "BQAwUzELMAkGA1UEBhMCVVMxDDAKBgNVBAoMA2xucjEVMBMGA1UECwwMT25lTG9n\n" +
                "aW4gSWRQMR8wHQYDVQQDDBZPbmVMb2dpbiBBY2NvdW50IDgxNDA4MB4XDTE2MDQw\n" +
                "NDA5MDIyOVoXDTIxMDQwNTA5MDIyOVowUzELMAkGA1UEBhMCVVMxDDAKBgNVBAoM\n" +
                "A2xucjEVMBMGA1UECwwMT25lTG9naW4gSWRQMR8wHQYDVQQDDBZPbmVMb2dpbiBB\n" +
                "Y2NvdW50IDgxNDA4MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl5tn\n" +
                "l4HQmETKoyODHyy0Vk3842xyscpnh9rwHxe4QduAhv9Y+xGPluc38hddqcNYH1xu\n" +
                "pMdFwOJYxB8rX0fvktGIlvm9UmAN8Y1oSB7MJWBTUjz9cKz+GPIlOmIlrBWtt9vI\n" +
                "mwUNaofzpA6e73+yZwsknk7jOe01+YQ+FkHUDAv8sp9yBCRo0AlthVZKXHPMa7oT\n" +
                "2Dvnd7d1zVd2IMN0vDnm3ORfNpVGpdtBxW1VGcXgUnRofRAGnIMyyxR7rRoqw2FO\n" +
                "7WGSdWXOW72Bq5vUlT3BuR02iKOn1kFOwVRixxdnHkVZYmyec6vV89DKScE5jXMO\n" +
                "V7v0jLK/CuVBUUvBoQIDAQABo4HTMIHQMAwGA1UdEwEB/wQCMAAwHQYDVR0OBBYE\n" +
                "FG9nc9ElB+OaTQ3HoA5QsfoAvmd2MIGQBgNVHSMEgYgwgYWAFG9nc9ElB+OaTQ3H\n" +
                "oA5QsfoAvmd2oVekVTBTMQswCQYDVQQGEwJVUzEMMAoGA1UECgwDbG5yMRUwEwYD\n" +
                "VQQLDAxPbmVMb2dpbiBJZFAxHzAdBgNVBAMMFk9uZUxvZ2luIEFjY291bnQgODE0\n" +
                "MDiCFFsjOrC2FpgnPX/g9LTHWcC+eELTMA4GA1UdDwEB/wQEAwIHgDANBgkqhkiG\n" +
                "9w0BAQUFAAOCAQEAaoBLR4vl/MgRtHrFFVapQ1Lgp8bOfQTt0RRWx6cX1HGlSVpA\n" +
                "W7F92JYcD+aioW4LjtKDKANhVYSq9uTAzm1qM9NkgRnAoTyPyQOv9UAhyNoUyKju\n" +
                "RDy8lzqEONOzzTQxCaXSS7gJ0bhfL0ndx7Rm70pEtdI12lMP4VtZfZVzuW++cBVp\n" +
                "uoGUDecpPPqIsojraVl3xIIrmBrOO/hozwSxdDn+2OYZ3gb/u+pRub1cJAQ/IDNn\n" +
                "RTGG3FHYD9lZX3ALoxn0ZVIaPKv3gL/7HQ59hbEVV7Bm2qS3w8eDSD74It2JL6f3\n" +
                "utidLa9PLjNC1B0s01ExQX6IXT7S8K+xl/P8Jg==");

        String id = UUID.randomUUID().toString();
        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder().setId(id).setType(AuthMetadata.SamlAuthConfig_ENTITY_TYPE_ID.getIdString()).setAccountId(accountId).build();

        // The fingerprint is computed by FingerprintUtil from the exact certificate string, so any
        // change to the certificate text changes the stored fingerprint too.
        Model.SamlAuthConfiguration dto = Model.SamlAuthConfiguration.newBuilder().setObjectReference(ref).setVersion(10).setLoginUrl("http://localhost:8080/1").setLogoutUrl("http://localhost:8080/2")
                .setCertificate(encodedCertificate).setCertificateFingerprint(FingerprintUtil.calculateCertificateFingerprint(encodedCertificate))
                .setUserNameAttribute("userNameAttr").setDisplayNameAttribute("dispNameAttr").setEmailAddressAttribute("emailAddAttr").setGroupNameAttribute("groupNameAttr")
                .setGroupAttributeType("groupAttrType").setGroupValueDelimiter("groupValueDelimiter").setGroupValueRegex("groupValueRegex").setGroupValueInLdapFormat(false).setSupportAttributeBasedAccessControl(false)
                .setAccessControlAttribute("accessControlAttr").setAccessControlComparisonType("accessControlComparisonType").setAccessControlComparisonValue("accessControlComparisonValue")
                .build();

        return dto;
    }
}
