package com.appdynamics.platform.services.auth.impl.ldap;

import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.LdapAccessException;
import com.appdynamics.platform.services.auth.exceptions.LdapExceptionType;
import com.appdynamics.platform.services.auth.impl.ldap.command.GroupSearchCommand;
import com.appdynamics.platform.services.auth.impl.ldap.command.NestedGroupSearchCommand;
import com.appdynamics.platform.services.auth.impl.ldap.command.UserSearchCommand;
import com.appdynamics.platform.services.auth.impl.ldap.operation.MultiLevelSearchOperation;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.appdynamics.platform.services.auth.model.LdapUser;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.SSLUtil;

import java.security.GeneralSecurityException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the directory of an LDAP configuration: checks the connection, authenticates users and
 * searches users and groups. Every call opens its own connection, bound with the bind DN of the
 * configuration, and closes it again. Secure connections trust the certificates trusted by the JVM.
 */
public class LdapConnectionHandler {

    private final LdapConfigurationResource ldapConfigurationResource;
    private final LdapGroupsGraph ldapGroupsGraph;

    public LdapConnectionHandler(LdapConfigurationResource ldapConfigurationResource, LdapGroupsGraph ldapGroupsGraph) {
        this.ldapConfigurationResource = ldapConfigurationResource;
        this.ldapGroupsGraph = ldapGroupsGraph;
    }

    /**
     * Validates the configuration, then opens and binds a connection with it.
     */
    public void testConnection(Model.LdapConfiguration ldapConfiguration) throws LdapAccessException {
        validate(ldapConfiguration);
        open(ldapConfiguration).close();
    }

    /**
     * The LDAP user with the given login name when the password is accepted by the directory;
     * null when there is no such user or the password is wrong.
     */
    public LdapUser authenticate(Model.LdapConfiguration ldapConfiguration, String userName, String password)
            throws LdapAccessException {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            return null;
        }
        LdapUser user = searchUsers(ldapConfiguration, Collections.singletonList(userName)).get(userName);
        if (user == null) {
            return null;
        }
        LDAPConnection connection = openUnbound(ldapConfiguration);
        try {
            connection.bind(user.getProviderName(), password);
            return user;
        } catch (LDAPException e) {
            if (e.getResultCode() == ResultCode.INVALID_CREDENTIALS) {
                return null;
            }
            throw new LdapAccessException(e, LdapExceptionType.UNKNOWN);
        } finally {
            connection.close();
        }
    }

    /**
     * The users of the users query, by login name; only the given login names when some are given.
     */
    public Map<String, LdapUser> searchUsers(Model.LdapConfiguration ldapConfiguration, Collection<String> userIds)
            throws LdapAccessException {
        UserSearchCommand command = new UserSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);
        command.setUserIds(userIds);
        run(ldapConfiguration, new MultiLevelSearchOperation(command));
        Map<String, LdapUser> users = new LinkedHashMap<>();
        for (LdapUser user : command.getResult()) {
            users.put(user.getName(), user);
        }
        return users;
    }

    /**
     * The groups of the groups query; only the group with the given name when a name is given.
     */
    public List<LdapGroup> searchGroups(Model.LdapConfiguration ldapConfiguration, String groupName)
            throws LdapAccessException {
        GroupSearchCommand command = new GroupSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);
        command.setGroupName(groupName);
        run(ldapConfiguration, new MultiLevelSearchOperation(command));
        return command.getResult();
    }

    /**
     * All groups of the groups query with the DNs of their member groups.
     */
    public List<LdapNestedGroup> getNestedGroups(Model.LdapConfiguration ldapConfiguration) throws LdapAccessException {
        NestedGroupSearchCommand command =
                new NestedGroupSearchCommand(ldapConfigurationResource, ldapConfiguration, ldapGroupsGraph);
        run(ldapConfiguration, new MultiLevelSearchOperation(command));
        return command.getGroups();
    }

    private void run(Model.LdapConfiguration ldapConfiguration, MultiLevelSearchOperation operation)
            throws LdapAccessException {
        Connection connection = new Connection(open(ldapConfiguration), ldapConfiguration);
        try {
            operation.setConnection(connection);
            operation.execute();
        } catch (LDAPException e) {
            throw new LdapAccessException(e, LdapExceptionType.SEARCH_FAILURE);
        } catch (IllegalArgumentException e) {
            throw new LdapAccessException(e, LdapExceptionType.INVALID_SEARCH_FILTER);
        } finally {
            connection.close();
        }
    }

    private void validate(Model.LdapConfiguration ldapConfiguration) throws LdapAccessException {
        try {
            ldapConfigurationResource.validate(ldapConfiguration);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new LdapAccessException(e, LdapExceptionType.INVALID_CONNECTION_CONFIG);
        }
    }

    /**
     * A connection bound with the bind DN and password of the configuration.
     */
    private LDAPConnection open(Model.LdapConfiguration ldapConfiguration) throws LdapAccessException {
        LDAPConnection connection = openUnbound(ldapConfiguration);
        try {
            connection.bind(ldapConfiguration.getBindDn(), ldapConfiguration.getPassword());
            return connection;
        } catch (LDAPException e) {
            connection.close();
            LdapExceptionType type = e.getResultCode() == ResultCode.INVALID_CREDENTIALS
                    ? LdapExceptionType.INVALID_CREDENTIALS : LdapExceptionType.INVALID_CONNECTION_CONFIG;
            throw new LdapAccessException(e, type);
        }
    }

    private LDAPConnection openUnbound(Model.LdapConfiguration ldapConfiguration) throws LdapAccessException {
        LDAPConnectionOptions options = new LDAPConnectionOptions();
        if (ldapConfiguration.getConnectionTimeOut() > 0) {
            options.setConnectTimeoutMillis(ldapConfiguration.getConnectionTimeOut());
        }
        options.setFollowReferrals(ldapConfiguration.getEnableReferrals());
        if (ldapConfiguration.getEnableReferrals() && ldapConfiguration.getMaxReferralHops() > 0) {
            options.setReferralHopLimit(ldapConfiguration.getMaxReferralHops());
        }
        try {
            if (ldapConfiguration.getSecure()) {
                return new LDAPConnection(new SSLUtil().createSSLSocketFactory(), options,
                        ldapConfiguration.getHost(), ldapConfiguration.getPort());
            }
            return new LDAPConnection(options, ldapConfiguration.getHost(), ldapConfiguration.getPort());
        } catch (LDAPException e) {
            throw new LdapAccessException(e, LdapExceptionType.INVALID_CONNECTION_CONFIG);
        } catch (GeneralSecurityException e) {
            throw new LdapAccessException(e, LdapExceptionType.SECURITY_VIOLATION);
        }
    }
}
