package com.fenvetra.ee.controller.auth;

import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.AuthUtil;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.sun.appserv.security.AppservRealm;
import com.sun.enterprise.security.auth.login.DistinguishedPrincipalCredential;
import com.sun.enterprise.security.auth.realm.BadRealmException;
import com.sun.enterprise.security.auth.realm.InvalidOperationException;
import com.sun.enterprise.security.auth.realm.NoSuchRealmException;
import com.sun.enterprise.security.auth.realm.NoSuchUserException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Principal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

import org.glassfish.security.common.Group;

/**
 * GlassFish realm "controller_realm". Principal names have the form "user@account" (URL-encoded
 * when they come from a login). Internal users are checked against their stored password hash,
 * LDAP users against the account's LDAP configuration, and the system user against the password
 * generated for this JVM. The groups of an authenticated user are its KRole ids. The bearer of an
 * OAuth access token is logged in as the token's user or API client ({@link #authenticateAccessToken}),
 * the holder of an API key as that key ({@link #authenticateApiKey}).
 * <p>
 * The security provider type found for each principal is cached, so later lookups by principal
 * name use the right user table entry. {@link AuthLoginModule} is the login module of this realm.
 */
public class AuthRealm extends AppservRealm
{
    private static final Logger logger = Logger.getLogger(AuthRealm.class.getName());

    public static final String REALM_NAME = KAppServerConstants.CONTROLLER_REALM;

    public static final String AUTH_TYPE = "controller";

    public static final String SINGULARITY_AGENT_USER_NAME = KAppServerConstants.AGENT_USER_NAME;

    /**
     * Group given to the system user in addition to its KRoles.
     */
    public static final String SYSTEM_GROUP = "system";

    private static final Map<String, SecurityProviderType> userSecurityProviderTypes =
            new ConcurrentHashMap<String, SecurityProviderType>();

    /**
     * Set by a caller that has already verified the user by other means (a SAML assertion) for
     * the one login it runs on this thread.
     */
    private static final ThreadLocal<Boolean> skipPasswordCheck = new ThreadLocal<Boolean>();

    /**
     * The application's beans the realm asks, by the JNDI names ContextImpl gives them. The realm runs in the
     * server's class loader, which carries none of the application's bean interfaces and DTOs (they stay the
     * application's own, see start/start.sh): the beans are called by method name, and a returned User is read
     * through its getters.
     */
    private static final String BEANS = "java:global/controller/controller-beans/";
    private static final String USER_MANAGER = BEANS + "UserManagerBean!com.fenvetra.ee.controller.api.services.model.IUserManager";
    private static final String LDAP_AUTHENTICATION =
            BEANS + "LDAPAuthenticationBean!com.fenvetra.ee.controller.api.services.model.ILDAPAuthentication";
    private static final String ACCESS_TOKEN_MANAGER =
            BEANS + "OAuthAccessTokenManagerBean!com.fenvetra.ee.controller.api.services.model.IOAuthAccessTokenManager";
    private static final String API_KEY_AUTH_MANAGER =
            BEANS + "ControllerApiKeyAuthManagerBean!com.fenvetra.ee.controller.api.services.model.IControllerApiKeyAuthManager";
    private static final String API_CLIENT_MANAGER =
            BEANS + "ControllerApiClientManagerBean!com.fenvetra.ee.controller.beans.model.IControllerApiClientManager";

    @Override
    protected void init(Properties props) throws BadRealmException, NoSuchRealmException
    {
        super.init(props);
        String jaasContext = props.getProperty(JAAS_CONTEXT_PARAM);
        if (jaasContext == null || jaasContext.trim().isEmpty()) {
            throw new BadRealmException("Realm " + REALM_NAME + " needs the " + JAAS_CONTEXT_PARAM + " property");
        }
        setProperty(JAAS_CONTEXT_PARAM, jaasContext);
        logger.log(Level.INFO, "Initialized realm {0} with JAAS context {1}", new Object[] {REALM_NAME, jaasContext});
    }

    @Override
    public String getAuthType()
    {
        return AUTH_TYPE;
    }

    /**
     * The KRole ids of the user named by the principal name, or an empty enumeration when the user
     * is unknown.
     */
    @Override
    public Enumeration<String> getGroupNames(String principalName) throws InvalidOperationException, NoSuchUserException
    {
        ParsedPrincipal parsed = new ParsedPrincipal(decode(principalName));
        if (parsed.getUsername() == null || parsed.getAccount() == null) {
            throw new NoSuchUserException("Invalid principal name: " + principalName);
        }
        SecurityProviderType type = getUserSecurityProviderType(parsed.toString(), SecurityProviderType.INTERNAL);
        String[] kRoles = getUserKRoles(parsed.getUsername(), type, parsed.getAccount());
        if (kRoles == null) {
            return Collections.emptyEnumeration();
        }
        return Collections.enumeration(Arrays.asList(kRoles));
    }

    /**
     * Checks the credentials of a user of an account.
     *
     * @return the groups of the user, or null when authentication fails
     */
    String[] authenticate(String userName, String accountName, char[] password)
    {
        String principalName = new ParsedPrincipal(userName, accountName).toString();

        if (AuthUtil.SYSTEM_USER_NAME.equals(userName) && AuthUtil.SYSTEM_ACCOUNT_NAME.equals(accountName)) {
            return authenticateSystemUser(password);
        }

        if (Boolean.TRUE.equals(skipPasswordCheck.get())) {
            return findGroupsWithoutPassword(userName, accountName, principalName);
        }

        if (password == null || password.length == 0) {
            return null;
        }
        String passwordString = new String(password);

        String[] kRoles = (String[]) call(lookup(USER_MANAGER), "validateUserAndGetKRoles",
                new Class<?>[] {String.class, String.class, String.class}, userName, passwordString, accountName);
        if (kRoles != null) {
            setUserSecurityProviderType(principalName, SecurityProviderType.INTERNAL);
            return kRoles;
        }

        // Not an internal user with that password: try the account's LDAP directory when the
        // account uses it. An agent user only ever authenticates internally.
        if (isSingularityAgentUserName(userName)) {
            return null;
        }
        Object ldapAuthentication = lookup(LDAP_AUTHENTICATION);
        if (!Boolean.TRUE.equals(call(ldapAuthentication, "isLDAPEnabled", new Class<?>[] {String.class}, accountName))) {
            return null;
        }
        Object ldapUser = call(ldapAuthentication, "authenticate",
                new Class<?>[] {String.class, String.class, String.class}, accountName, userName, passwordString);
        if (ldapUser == null) {
            return null;
        }
        SecurityProviderType type = (SecurityProviderType) call(ldapUser, "getSecurityProviderType", new Class<?>[0]);
        if (type == null) {
            type = SecurityProviderType.LDAP;
        }
        kRoles = getUserKRoles((String) call(ldapUser, "getName", new Class<?>[0]), type, accountName);
        if (kRoles != null) {
            setUserSecurityProviderType(principalName, type);
        }
        return kRoles;
    }

    private String[] authenticateSystemUser(char[] password)
    {
        if (password == null || !MessageDigest.isEqual(new String(password).getBytes(StandardCharsets.UTF_8),
                AuthUtil.SYSTEM_PASSWORD.getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        Set<String> groups = new LinkedHashSet<String>();
        groups.add(SYSTEM_GROUP);
        String[] kRoles = getUserKRoles(AuthUtil.SYSTEM_USER_NAME, SecurityProviderType.INTERNAL,
                AuthUtil.SYSTEM_ACCOUNT_NAME);
        if (kRoles != null) {
            groups.addAll(Arrays.asList(kRoles));
        }
        setUserSecurityProviderType(new ParsedPrincipal(AuthUtil.SYSTEM_USER_NAME, AuthUtil.SYSTEM_ACCOUNT_NAME).toString(),
                SecurityProviderType.INTERNAL);
        return groups.toArray(new String[groups.size()]);
    }

    /**
     * The subject of the bearer of an OAuth access token that validates
     * (IOAuthAccessTokenManager.validateAccessToken): the token's user, a {@link UserPrincipal} named
     * "user@account" with the user's KRole ids as groups, or its API client, an {@link ApiClientPrincipal}.
     * That principal is the subject's caller principal (its DistinguishedPrincipalCredential, which the
     * server's SecurityContext reads). Null for a token that does not validate, or whose user or API client is gone.
     */
    public static Subject authenticateAccessToken(String accessToken)
    {
        Object token = call(lookup(ACCESS_TOKEN_MANAGER), "validateAccessToken", new Class<?>[] {String.class}, accessToken);
        if (token == null) {
            return null;
        }
        String identityType = String.valueOf(call(token, "getIdentityType", new Class<?>[0]));
        String identityId = (String) call(token, "getIdentityId", new Class<?>[0]);
        String name = (String) call(token, "getName", new Class<?>[0]);
        String accountName = (String) call(token, "getAccountName", new Class<?>[0]);
        Principal principal;
        String[] groups = new String[0];
        if ("USER".equals(identityType)) {
            principal = new UserPrincipal(identityId, new ParsedPrincipal(name, accountName).toString());
            groups = findGroupsWithoutPassword(name, accountName, principal.getName());
            if (groups == null) {
                return null;
            }
        } else if ("API_CLIENT".equals(identityType)
                && call(lookup(API_CLIENT_MANAGER), "getById", new Class<?>[] {String.class}, identityId) != null) {
            principal = new ApiClientPrincipal(identityId, name);
        } else {
            return null;
        }
        return callerSubject(principal, groups);
    }

    /**
     * The subject of the holder of an API key (its encoded form, as the key was handed out) that
     * IControllerApiKeyAuthManager.isValidApiKey accepts: an {@link ApiKeyPrincipal} of the key's id, which
     * is the subject's caller principal. Null for a key that is not accepted.
     */
    public static Subject authenticateApiKey(String encodedApiKey)
    {
        Object apiKeyAuthManager = lookup(API_KEY_AUTH_MANAGER);
        if (!Boolean.TRUE.equals(call(apiKeyAuthManager, "isValidApiKey", new Class<?>[] {String.class}, encodedApiKey))) {
            return null;
        }
        return callerSubject(new ApiKeyPrincipal(
                (String) call(apiKeyAuthManager, "extractApiKeyId", new Class<?>[] {String.class}, encodedApiKey)));
    }

    /** A subject whose caller principal (its DistinguishedPrincipalCredential) is the given one, in the given groups. */
    private static Subject callerSubject(Principal principal, String... groups)
    {
        Subject subject = new Subject();
        subject.getPrincipals().add(principal);
        for (String group : groups) {
            subject.getPrincipals().add(new Group(group));
        }
        subject.getPublicCredentials().add(new DistinguishedPrincipalCredential(principal));
        return subject;
    }

    /**
     * The user was verified by the caller; only its existence and roles are looked up, first
     * under the cached provider type, then SAML, internal and LDAP. The user manager answers no
     * roles for a user it does not know, so a user without roles is not found.
     */
    private static String[] findGroupsWithoutPassword(String userName, String accountName, String principalName)
    {
        Set<SecurityProviderType> candidates = new LinkedHashSet<SecurityProviderType>();
        SecurityProviderType cached = userSecurityProviderTypes.get(principalName);
        if (cached != null) {
            candidates.add(cached);
        }
        candidates.add(SecurityProviderType.SAML);
        candidates.add(SecurityProviderType.INTERNAL);
        candidates.add(SecurityProviderType.LDAP);
        for (SecurityProviderType type : candidates) {
            String[] kRoles = getUserKRoles(userName, type, accountName);
            if (kRoles != null && kRoles.length > 0) {
                setUserSecurityProviderType(principalName, type);
                return kRoles;
            }
        }
        return null;
    }

    private static String[] getUserKRoles(String userName, SecurityProviderType type, String accountName)
    {
        return (String[]) call(lookup(USER_MANAGER), "getUserKRoles",
                new Class<?>[] {String.class, SecurityProviderType.class, String.class}, userName, type, accountName);
    }

    private static Object lookup(String jndiName)
    {
        try {
            return InitialContext.doLookup(jndiName);
        } catch (NamingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls the public method of the object's class; what the method throws is thrown on unchecked.
     */
    private static Object call(Object target, String methodName, Class<?>[] parameterTypes, Object... args)
    {
        try {
            return target.getClass().getMethod(methodName, parameterTypes).invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decodes a URL-encoded principal name, e.g. "user%40acct" gives "user@acct".
     */
    static String decode(String principalName)
    {
        if (principalName == null) {
            return null;
        }
        try {
            return URLDecoder.decode(principalName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            // Not valid URL encoding: the name is used as given.
            return principalName;
        }
    }

    /**
     * The next login on the calling thread is not checked for a password. Must be undone with
     * {@link #resetSkipPasswordCheckOnAuthentication()} in a finally block.
     */
    public static void skipPasswordCheckOnAuthentication()
    {
        skipPasswordCheck.set(Boolean.TRUE);
    }

    public static void resetSkipPasswordCheckOnAuthentication()
    {
        skipPasswordCheck.remove();
    }

    /**
     * @param principalName "user@account"
     */
    public static SecurityProviderType getUserSecurityProviderType(String principalName,
                                                                   SecurityProviderType defaultType)
    {
        if (principalName == null) {
            return defaultType;
        }
        SecurityProviderType type = userSecurityProviderTypes.get(principalName);
        return type != null ? type : defaultType;
    }

    public static void setUserSecurityProviderType(String principalName, SecurityProviderType type)
    {
        if (principalName == null) {
            return;
        }
        if (type == null) {
            userSecurityProviderTypes.remove(principalName);
        } else {
            userSecurityProviderTypes.put(principalName, type);
        }
    }

    public static void setUserSecurityProviderType(String userName, String accountName, SecurityProviderType type)
    {
        setUserSecurityProviderType(new ParsedPrincipal(userName, accountName).toString(), type);
    }

    public static void clearUserSecurityProviderType(String principalName)
    {
        if (principalName != null) {
            userSecurityProviderTypes.remove(principalName);
        }
    }

    public static boolean isSingularityAgentUserName(String userName)
    {
        return SINGULARITY_AGENT_USER_NAME.equals(userName);
    }
}
