/*
 * Turns a directory login into a local user. authenticate resolves the account from its name,
 * which arrives as the credentials argument, takes that account's LDAP configuration, and has the
 * connection resource check the user name and password. It then returns the matching LDAP user of
 * the account, or creates one from the directory entry on the first login, and each failed step
 * returns null. getGroups maps directory group DNs to LDAP-provider name references and asks RBAC
 * for the matching user groups.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.LdapAuthenticationResource;
import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.LdapConnectionResource;
import com.appdynamics.platform.services.auth.UserResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.LdapAccessException;
import com.appdynamics.platform.services.auth.model.LdapUser;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.rbac.RbacAdmin;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton resource that authenticates users of an LDAP account against the directory of the
 * account's LDAP configuration. A directory user that logs in for the first time is added to the
 * users of the account.
 */
@Singleton
public class LdapAuthenticationResourceImpl implements LdapAuthenticationResource {

    /**
     * Used only to log directory failures.
     */
    private static final Logger logger = Logger.getLogger(LdapAuthenticationResourceImpl.class.getName());

    private final AccountResource accountResource;
    private final UserResource userResource;
    private final LdapConfigurationResource ldapConfigurationResource;
    private final LdapConnectionResource ldapConnectionResource;
    private final RbacAdmin rbacAdmin;

    @Inject
    public LdapAuthenticationResourceImpl(AccountResource accountResource, UserResource userResource,
                                          LdapConfigurationResource ldapConfigurationResource,
                                          LdapConnectionResource ldapConnectionResource, RbacAdmin rbacAdmin) {
        this.accountResource = accountResource;
        this.userResource = userResource;
        this.ldapConfigurationResource = ldapConfigurationResource;
        this.ldapConnectionResource = ldapConnectionResource;
        this.rbacAdmin = rbacAdmin;
    }

    /**
     * The user of the account with the given name when the directory accepts the user name and
     * password; null when a value is empty, the account or its LDAP configuration is missing, or the
     * directory refuses or cannot be reached.
     */
    @Override
    public Model.User authenticate(String credentials, String username, String password) {
        // Any empty value stops before the account lookup, so an empty password never reaches the
        // directory.
        if (isEmpty(credentials) || isEmpty(username) || isEmpty(password)) {
            return null;
        }
        Model.Account account = accountResource.getAccountByName(credentials);
        if (account == null) {
            return null;
        }
        // The configuration and the users are looked up by the account's id, not by its name.
        String accountId = account.getObjectReference().getId();
        Model.LdapConfiguration configuration = ldapConfigurationResource.getLDAPConfigurationForAccount(accountId);
        if (configuration == null) {
            return null;
        }
        LdapUser ldapUser;
        try {
            ldapUser = ldapConnectionResource.authenticateUser(configuration, username, password);
        } catch (LdapAccessException e) {
            // The message names the user and the account but not the password; the caller sees the
            // failure as null, just like a refused login.
            logger.log(Level.WARNING, "LDAP authentication of " + username + " in account " + credentials + " failed", e);
            return null;
        }
        // A null LdapUser means the directory refused the credentials.
        if (ldapUser == null) {
            return null;
        }
        // The lookup uses the LDAP security provider, so an internal user with the same name is
        // not returned.
        Model.User user = userResource.getUserByName(reference(username, accountId));
        if (user == null) {
            // The user is returned as createUser hands it back.
            user = userResource.createUser(newUser(ldapUser, username, accountId));
        }
        return user;
    }

    /**
     * The LDAP user groups of the account for the given directory group DNs, looked up in one call.
     */
    public List<com.appdynamics.platform.services.rbac.dto.Model.UserGroup> getGroups(String[] groupDNs,
                                                                                       String accountId) {
        // An empty array gives an empty list of names, which is still passed to RBAC in a single
        // call.
        List<Model.NameAndSecurityProviderReference> names = new ArrayList<>(groupDNs.length);
        for (String groupDN : groupDNs) {
            names.add(reference(groupDN, accountId));
        }
        return rbacAdmin.getUserGroupsByName(names);
    }

    private static Model.NameAndSecurityProviderReference reference(String name, String accountId) {
        return Model.NameAndSecurityProviderReference.newBuilder()
                .setName(name)
                .setAccountId(accountId)
                .setSecurityProviderType(Model.SecurityProviderType.LDAP)
                .build();
    }

    /**
     * Starts from the user data the directory returned, then replaces its reference with a fresh
     * random UUID in the account and its name with the login name, and marks it active and
     * LDAP-provided.
     */
    private static Model.User newUser(LdapUser ldapUser, String username, String accountId) {
        CommonModel.ObjectReference ref = CommonModel.ObjectReference.newBuilder()
                .setId(UUID.randomUUID().toString())
                .setType(AuthMetadata.USER_ENTITY_TYPE_ID.getIdString())
                .setAccountId(accountId)
                .build();
        Model.User.Builder builder = Model.User.newBuilder(ldapUser.getUser())
                .setObjectReference(ref)
                .setName(username)
                .setActive(true)
                .setSecurityProviderType(Model.SecurityProviderType.LDAP);
        return builder.build();
    }

    /**
     * Both null and "" count as empty; whitespace does not.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
