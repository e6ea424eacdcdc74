/*
 * Tests AuthRealm logins by password, by the system user, through LDAP, against a stored hash, by
 * bearer token and by API key, with the beans it uses replaced. A JNDI InitialContextFactory named
 * through a system property answers lookups from the static BEANS map, which bindTheBeans refills
 * before every test under the realm's global names. Password logins return role names as groups,
 * or null on refusal. Token and key logins return a Subject whose public credential holds the
 * caller principal, or null.
 */
package com.fenvetra.ee.controller.auth;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertTrue;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.auth.hash.IPasswordHasher;
import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.fenvetra.ee.controller.api.constants.AuthUtil;
import com.fenvetra.ee.controller.api.dto.AuthenticationToken;
import com.fenvetra.ee.controller.api.dto.PrincipalType;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.services.model.IControllerApiKeyAuthManager;
import com.fenvetra.ee.controller.api.services.model.ILDAPAuthentication;
import com.fenvetra.ee.controller.api.services.model.IOAuthAccessTokenManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.sun.enterprise.security.auth.login.DistinguishedPrincipalCredential;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.IControllerApiClientManager;
import com.fenvetra.ee.controller.beans.model.UserManagerBean;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.security.auth.Subject;

import org.glassfish.security.common.Group;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * A login through the realm: the realm finds the application's user manager and LDAP beans by their
 * JNDI names and asks them by method name, as it does from the server's class loader.
 */
public class AuthRealmTest {

    /**
     * Static because JNDI creates BeansContextFactory itself by class name, so its contexts can
     * reach only shared state; each bindTheBeans overwrites the same keys.
     */
    private static final Map<String, Object> BEANS = new HashMap<String, Object>();
    /**
     * Every key is this prefix, a bean name, "!" and the bean's interface name, the global JNDI
     * form the realm looks up.
     */
    private static final String BEAN_NAMES = "java:global/controller/controller-beans/";

    private IUserManager userManager;
    private ILDAPAuthentication ldapAuthentication;
    private IOAuthAccessTokenManager accessTokenManager;
    private IControllerApiKeyAuthManager apiKeyAuthManager;
    private IControllerApiClientManager apiClientManager;
    /**
     * Built with no arguments; each test's beans reach it only through the JNDI lookups below.
     */
    private final AuthRealm realm = new AuthRealm();
    private String factoryBefore;

    /**
     * The naming context of the test: it answers the names bound in BEANS.
     */
    public static class BeansContextFactory implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            // A dynamic proxy implements Context by method name: lookup of a bound name and close
            // succeed, and every other call fails.
            return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Context.class},
                    (proxy, method, args) -> {
                        // String.valueOf lets a lookup by Name match as well as one by String, as
                        // long as its text equals the bound key.
                        if (method.getName().equals("lookup") && BEANS.containsKey(String.valueOf(args[0]))) {
                            return BEANS.get(String.valueOf(args[0]));
                        }
                        // close answers quietly so that closing the context does not raise
                        // NameNotFoundException.
                        if (method.getName().equals("close")) {
                            return null;
                        }
                        // Any other call, and any lookup of an unbound name, throws
                        // NameNotFoundException; args is null for calls without arguments, hence
                        // the check.
                        throw new NameNotFoundException(String.valueOf(args == null ? null : args[0]));
                    });
        }
    }

    @BeforeClass
    public void useTheBeansContext() {
        // The previous factory is kept so it can be restored after the class.
        factoryBefore = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, BeansContextFactory.class.getName());
    }

    /**
     * alwaysRun restores the property even when a test or its setup fails.
     */
    @AfterClass(alwaysRun = true)
    public void restoreTheContext() {
        // The null case needs clearProperty because System.setProperty throws NullPointerException
        // on a null value.
        if (factoryBefore == null) {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        } else {
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, factoryBefore);
        }
    }

    @BeforeMethod
    public void bindTheBeans() {
        // Fresh mocks each time keep stubs and verify counts from leaking between tests, and they
        // replace the real UserManagerBean one test puts in BEANS.
        userManager = mock(IUserManager.class);
        ldapAuthentication = mock(ILDAPAuthentication.class);
        BEANS.put(BEAN_NAMES + "UserManagerBean!" + IUserManager.class.getName(), userManager);
        BEANS.put(BEAN_NAMES + "LDAPAuthenticationBean!" + ILDAPAuthentication.class.getName(), ldapAuthentication);
        accessTokenManager = mock(IOAuthAccessTokenManager.class);
        BEANS.put(BEAN_NAMES + "OAuthAccessTokenManagerBean!" + IOAuthAccessTokenManager.class.getName(), accessTokenManager);
        apiKeyAuthManager = mock(IControllerApiKeyAuthManager.class);
        BEANS.put(BEAN_NAMES + "ControllerApiKeyAuthManagerBean!" + IControllerApiKeyAuthManager.class.getName(), apiKeyAuthManager);
        apiClientManager = mock(IControllerApiClientManager.class);
        BEANS.put(BEAN_NAMES + "ControllerApiClientManagerBean!" + IControllerApiClientManager.class.getName(), apiClientManager);
    }

    @Test
    public void aUserOfAnAccountLogsInWithItsPasswordAndGetsItsRoles() {
        // The user manager takes name, password and account, a different order from authenticate's
        // name, account and password.
        when(userManager.validateUserAndGetKRoles("user1", "welcome", "customer1")).thenReturn(new String[] {"7", "8"});

        assertEquals(realm.authenticate("user1", "customer1", "welcome".toCharArray()), new String[] {"7", "8"});
        // After this password login the realm answers INTERNAL as the provider type for the login
        // name user@account.
        assertEquals(AuthRealm.getUserSecurityProviderType("user1@customer1", null), SecurityProviderType.INTERNAL);
    }

    @Test
    public void theSystemUserLogsInWithThePasswordOfThisServerAndIsInTheSystemGroup() {
        // The system user's roles come from getUserKRoles, not from the password check used for
        // other users.
        when(userManager.getUserKRoles(AuthUtil.SYSTEM_USER_NAME, SecurityProviderType.INTERNAL, AuthUtil.SYSTEM_ACCOUNT_NAME))
                .thenReturn(new String[] {"1"});

        String[] groups = realm.authenticate(AuthUtil.SYSTEM_USER_NAME, AuthUtil.SYSTEM_ACCOUNT_NAME,
                AuthUtil.SYSTEM_PASSWORD.toCharArray());
        // The system group comes first, followed by the roles the user manager returns.
        assertEquals(Arrays.asList(groups), Arrays.asList(AuthRealm.SYSTEM_GROUP, "1"));
        // Any other password for the system user gives null.
        assertNull(realm.authenticate(AuthUtil.SYSTEM_USER_NAME, AuthUtil.SYSTEM_ACCOUNT_NAME, "welcome".toCharArray()));
    }

    /**
     * The LDAP bean answers the application's User: the realm reads its name and provider type.
     */
    @Test
    public void aUserTheInternalCheckRefusesIsAskedOfTheAccountsDirectory() {
        // The directory returns the name "Jane" for the login "jane", and the roles are looked up
        // under the returned name.
        User ldapUser = new User();
        ldapUser.setName("Jane");
        ldapUser.setSecurityProviderType(SecurityProviderType.LDAP);
        // validateUserAndGetKRoles is left unstubbed, so the mock returns null; with the internal
        // check refusing, the realm turns to LDAP.
        when(ldapAuthentication.isLDAPEnabled("customer1")).thenReturn(true);
        when(ldapAuthentication.authenticate("customer1", "jane", "secret")).thenReturn(ldapUser);
        when(userManager.getUserKRoles("Jane", SecurityProviderType.LDAP, "customer1")).thenReturn(new String[] {"9"});

        assertEquals(realm.authenticate("jane", "customer1", "secret".toCharArray()), new String[] {"9"});
        assertEquals(AuthRealm.getUserSecurityProviderType("jane@customer1", null), SecurityProviderType.LDAP);
        // The directory call is unstubbed for "nobody" and returns null, so that login is refused.
        assertNull(realm.authenticate("nobody", "customer1", "secret".toCharArray()));
    }

    /**
     * An account whose LDAP configuration is switched off is back to its internal users: the
     * directory is not asked, though the configuration is still stored.
     */
    @Test
    public void aDirectoryOfAnAccountThatSwitchedItOffIsNotAsked() {
        // isLDAPEnabled is unstubbed and answers false for customer2. The stubbed authenticate
        // would accept alice, but the never() check shows it is not called.
        when(ldapAuthentication.authenticate("customer2", "alice", "secret")).thenReturn(new User());

        assertNull(realm.authenticate("alice", "customer2", "secret".toCharArray()));
        verify(ldapAuthentication, never()).authenticate(anyString(), anyString(), anyString());
    }

    @Test
    public void anAgentIsNeverAskedOfTheDirectory() {
        // Nothing is stubbed; the agent user name is refused with null and the directory is not
        // called.
        assertNull(realm.authenticate(AuthRealm.SINGULARITY_AGENT_USER_NAME, "customer1", "key".toCharArray()));
        verify(ldapAuthentication, never()).authenticate(anyString(), anyString(), anyString());
    }

    /**
     * A Basic login "user1@customer1:welcome" as the realm passes it to the user manager: the password
     * is checked against the user's stored hash and the user's roles are its groups.
     */
    @Test
    public void aBasicLoginIsCheckedAgainstTheStoredPasswordHash() throws Exception {
        // Here the real UserManagerBean runs, with its metadata cache set by reflection into the
        // field its superclass declares, so the password is checked against a PBKDF2 hash of
        // "welcome".
        IMetadataCache metadataCache = mock(IMetadataCache.class);
        when(metadataCache.getUserByName("user1", SecurityProviderType.INTERNAL, "customer1")).thenReturn(
                UserProto.User.newBuilder().setId(10).setName("user1").setAccountName("customer1")
                        .setHashedPassword(PasswordHashingUtil.hashPassword("welcome", IPasswordHasher.Algorithm.PBKDF2_ALGORITHM))
                        .addKrole("super-admin").build());
        UserManagerBean userManagerBean = new UserManagerBean();
        Field field = AControllerSessionBean.class.getDeclaredField("metadataCache");
        field.setAccessible(true);
        field.set(userManagerBean, metadataCache);
        // Replaces the mock for this test only; the next bindTheBeans puts a mock back.
        BEANS.put(BEAN_NAMES + "UserManagerBean!" + IUserManager.class.getName(), userManagerBean);

        // The user's krole "super-admin" comes back as its only group, and a wrong password gives
        // null.
        assertEquals(realm.authenticate("user1", "customer1", "welcome".toCharArray()), new String[] {"super-admin"});
        assertNull(realm.authenticate("user1", "customer1", "wrong".toCharArray()));
    }

    /**
     * AuthLoginModule turns an unchecked failure into a LoginException: a bean's failure reaches it as
     * thrown, not wrapped in reflection's exception.
     */
    @Test
    public void aFailureOfTheUserManagerReachesTheLoginAsItWasThrown() {
        // The check uses ==, so a wrapped or copied exception would fail the test.
        IllegalStateException failure = new IllegalStateException("database down");
        when(userManager.validateUserAndGetKRoles("user1", "welcome", "customer1")).thenThrow(failure);
        try {
            realm.authenticate("user1", "customer1", "welcome".toCharArray());
        } catch (IllegalStateException e) {
            assertTrue(e == failure);
            return;
        }
        // Reached only if authenticate returned normally.
        throw new AssertionError("no failure");
    }

    /**
     * "Authorization: Bearer <token>": the token's user is the caller (the principal the server's
     * SecurityContext takes as caller is named "user@account", as ContainerBean parses it) with its roles;
     * a token that does not validate logs no one in.
     */
    @Test
    public void theBearerOfAUsersAccessTokenIsLoggedInAsThatUserWithItsRoles() {
        // Tokens that are not stubbed, such as "forged-token", validate to null and log no one in.
        when(accessTokenManager.validateAccessToken("user-token"))
                .thenReturn(token(PrincipalType.USER, "mds-user-1", "user1", "customer1"));
        when(userManager.getUserKRoles("user1", SecurityProviderType.INTERNAL, "customer1")).thenReturn(new String[] {"7"});

        Subject subject = AuthRealm.authenticateAccessToken("user-token");
        UserPrincipal caller = (UserPrincipal) callerOf(subject);
        assertEquals(caller.getId(), "mds-user-1");
        // The principal's id is the token's identity id, and its name joins user and account with
        // "@".
        assertEquals(caller.getName(), "user1@customer1");
        // Each role becomes a Group principal of the subject.
        assertTrue(subject.getPrincipals().contains(new Group("7")));
        assertNull(AuthRealm.authenticateAccessToken("forged-token"));
    }

    @Test
    public void theBearerOfAnApiClientsAccessTokenIsLoggedInAsThatApiClient() {
        when(accessTokenManager.validateAccessToken("client-token"))
                .thenReturn(token(PrincipalType.API_CLIENT, "client-id-1", "client1", "customer1"));
        // Any non-null client model is enough; the principal's name comes from the token, not from
        // the model.
        when(apiClientManager.getById("client-id-1")).thenReturn(Model.ApiClient.getDefaultInstance());

        ApiClientPrincipal caller = (ApiClientPrincipal) callerOf(AuthRealm.authenticateAccessToken("client-token"));
        assertEquals(caller.getId(), "client-id-1");
        assertEquals(caller.getName(), "client1");
    }

    /**
     * A token outlives its holder: the token of a user or API client that is gone logs no one in. The user
     * manager answers no roles for a user it does not know.
     */
    @Test
    public void theBearerOfATokenWhoseHolderIsGoneIsNotLoggedIn() {
        when(accessTokenManager.validateAccessToken("user-token"))
                .thenReturn(token(PrincipalType.USER, "mds-user-2", "gone", "customer1"));
        // Empty roles make the user token fail. apiClientManager.getById is unstubbed and returns
        // null for client-id-2, so the client token fails too.
        when(userManager.getUserKRoles(anyString(), any(), anyString())).thenReturn(new String[0]);
        when(accessTokenManager.validateAccessToken("client-token"))
                .thenReturn(token(PrincipalType.API_CLIENT, "client-id-2", "deleted", "customer1"));

        assertNull(AuthRealm.authenticateAccessToken("user-token"));
        assertNull(AuthRealm.authenticateAccessToken("client-token"));
    }

    /**
     * "X-Appd-Api-Key: <key>": the holder of a key that the API key check accepts is the caller, as that
     * key (ContainerBean makes the context of the key's account from it); a key it refuses logs no one in.
     */
    @Test
    public void theHolderOfAnAcceptedApiKeyIsLoggedInAsThatKey() {
        // isValidApiKey is unstubbed for "refused-key" and answers false.
        when(apiKeyAuthManager.isValidApiKey("encoded-key")).thenReturn(true);
        when(apiKeyAuthManager.extractApiKeyId("encoded-key")).thenReturn("key-id-1");

        // Compared by equals against a principal built from the extracted key id, not from the
        // encoded key.
        assertEquals(callerOf(AuthRealm.authenticateApiKey("encoded-key")), new ApiKeyPrincipal("key-id-1"));
        assertNull(AuthRealm.authenticateApiKey("refused-key"));
    }

    /**
     * Builds the token that validateAccessToken answers, with identity type, identity id, name and
     * account.
     */
    private static AuthenticationToken token(PrincipalType type, String identityId, String name, String accountName) {
        AuthenticationToken token = new AuthenticationToken();
        token.setIdentityType(type);
        token.setIdentityId(identityId);
        token.setName(name);
        token.setAccountName(accountName);
        return token;
    }

    /**
     * Takes the principal of the first DistinguishedPrincipalCredential among the subject's public
     * credentials; a null subject or no such credential ends the test with an exception.
     */
    private static Principal callerOf(Subject subject) {
        return subject.getPublicCredentials(DistinguishedPrincipalCredential.class).iterator().next().getPrincipal();
    }
}
