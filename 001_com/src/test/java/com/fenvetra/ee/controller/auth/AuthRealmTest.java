package com.fenvetra.ee.controller.auth;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.auth.hash.IPasswordHasher;
import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.services.model.ILDAPAuthentication;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.UserManagerBean;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * A Basic login "user@account:password" reaches the realm as user, account and password: the
 * user manager checks the password against the user's stored hash and the user's roles become its
 * groups; a wrong password is refused, and the agent user is never looked up in LDAP.
 */
public class AuthRealmTest {

    private static final String BEANS = "java:global/controller/controller-beans/";

    /** The naming context the realm looks the beans up in. */
    private static Context naming;

    public static class NamingFactory implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> environment) {
            return naming;
        }
    }

    private ILDAPAuthentication ldapAuthentication;
    private String previousFactory;

    @BeforeMethod
    public void setUp() throws Exception {
        IMetadataCache metadataCache = mock(IMetadataCache.class);
        when(metadataCache.getUserByName("user1", SecurityProviderType.INTERNAL, "customer1")).thenReturn(
                user("user1", "welcome", "super-admin"));
        when(metadataCache.getUserByName("singularity-agent", SecurityProviderType.INTERNAL, "customer1")).thenReturn(
                user("singularity-agent", "the-access-key", "agent"));
        UserManagerBean userManager = new UserManagerBean();
        Field field = AControllerSessionBean.class.getDeclaredField("metadataCache");
        field.setAccessible(true);
        field.set(userManager, metadataCache);
        ldapAuthentication = mock(ILDAPAuthentication.class);

        naming = mock(Context.class);
        when(naming.lookup(BEANS + "UserManagerBean!com.fenvetra.ee.controller.api.services.model.IUserManager"))
                .thenReturn(userManager);
        when(naming.lookup(BEANS + "LDAPAuthenticationBean!com.fenvetra.ee.controller.api.services.model.ILDAPAuthentication"))
                .thenReturn(ldapAuthentication);
        previousFactory = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, NamingFactory.class.getName());
    }

    @AfterMethod
    public void tearDown() {
        if (previousFactory == null) {
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        } else {
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, previousFactory);
        }
    }

    @Test
    public void userLogsInWithItsPassword() {
        AuthRealm realm = new AuthRealm();

        assertEquals(realm.authenticate("user1", "customer1", "welcome".toCharArray()), new String[] {"super-admin"});
        assertEquals(AuthRealm.getUserSecurityProviderType("user1@customer1", null), SecurityProviderType.INTERNAL);
        assertEquals(realm.authenticate("singularity-agent", "customer1", "the-access-key".toCharArray()),
                new String[] {"agent"});
    }

    @Test
    public void wrongOrMissingPasswordIsRefused() {
        AuthRealm realm = new AuthRealm();

        assertNull(realm.authenticate("user1", "customer1", "wrong".toCharArray()));
        assertNull(realm.authenticate("user1", "customer1", new char[0]));
        assertNull(realm.authenticate("nobody", "customer1", "welcome".toCharArray()));
        // LDAP is asked for the users the controller does not know with that password, never for the agent
        assertNull(realm.authenticate("singularity-agent", "customer1", "wrong".toCharArray()));
        verify(ldapAuthentication, never()).authenticate(anyString(), eq("singularity-agent"), anyString());
        verify(ldapAuthentication).authenticate("customer1", "user1", "wrong");
    }

    private static UserProto.User user(String name, String password, String kRole) {
        return UserProto.User.newBuilder().setId(1).setName(name).setAccountName("customer1")
                .setHashedPassword(PasswordHashingUtil.hashPassword(password, IPasswordHasher.Algorithm.PBKDF2_ALGORITHM))
                .addKrole(kRole).build();
    }
}
