/*
 * Resolves the controller account id to its MDS id through AccountEntityLoader, reads that
 * account's LDAP configuration from the auth service, then authenticates the user with it through
 * LdapConnectionResource. The platform user and groups are then converted into the controller's
 * LDAPUser DTO. A missing account mapping, a missing configuration, an LdapAccessException or a
 * null user each end in null; other exceptions propagate to the caller.
 */
package com.appdynamics.controller.mds.auth;

import com.appdynamics.controller.mds.base.MdsBridgeServiceImpl;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.services.auth.LdapConfigurationResource;
import com.appdynamics.platform.services.auth.LdapConnectionResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.exceptions.LdapAccessException;
import com.appdynamics.platform.services.auth.model.LdapGroup;
import com.appdynamics.platform.services.auth.model.LdapUser;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Authenticates a user of a controller account against the directory of the account's LDAP
 * configuration kept by the auth service.
 */
@Singleton
public class MdsLdapAuthResourceImpl extends MdsBridgeServiceImpl implements MdsLdapAuthResource {

    private static final Logger logger = Logger.getLogger(MdsLdapAuthResourceImpl.class.getName());

    private final AccountEntityLoader accountEntityLoader;
    private final LdapConfigurationResource ldapConfigurationResource;
    private final LdapConnectionResource ldapConnectionResource;

    @Inject
    public MdsLdapAuthResourceImpl(RequestContextSessionService requestContextSessionService,
                                   MdsMappingRowManager mdsMappingRowManager,
                                   AccountEntityLoader accountEntityLoader,
                                   LdapConfigurationResource ldapConfigurationResource,
                                   LdapConnectionResource ldapConnectionResource) {
        super(requestContextSessionService, mdsMappingRowManager);
        this.accountEntityLoader = accountEntityLoader;
        this.ldapConfigurationResource = ldapConfigurationResource;
        this.ldapConnectionResource = ldapConnectionResource;
    }

    /**
     * @return the directory user with its groups; null when the account has no LDAP configuration,
     * or the directory refuses the user or cannot be reached
     */
    @Override
    public LDAPUser authenticate(long accId, String userId, String password) {
        // A controller account with no MDS mapping ends the login here, before any call to the
        // auth service.
        String mdsAccountId = accountEntityLoader.getMdsAccountIdForEntity(accId);
        if (mdsAccountId == null) {
            return null;
        }
        // Read through the inherited impersonateIfNecessary, as ApiKeyResourcePassThroughImpl does
        // for its auth service calls.
        Model.LdapConfiguration configuration = impersonateIfNecessary(
                () -> ldapConfigurationResource.getLDAPConfigurationForAccount(mdsAccountId), null);
        if (configuration == null) {
            logger.log(Level.WARNING, "No LDAP configuration in MDS for account " + accId);
            return null;
        }
        LdapUser ldapUser;
        try {
            ldapUser = ldapConnectionResource.authenticateUser(configuration, userId, password);
        } catch (LdapAccessException e) {
            // The user id and controller account id are logged with the exception; the password is
            // not.
            logger.log(Level.WARNING, "LDAP authentication of " + userId + " in account " + accId + " failed", e);
            return null;
        }
        // A null user maps to null rather than to an empty DTO.
        return ldapUser == null ? null : toDto(ldapUser);
    }

    private static LDAPUser toDto(LdapUser ldapUser) {
        Model.User user = ldapUser.getUser();
        LDAPUser dto = new LDAPUser();
        dto.setName(user.getName());
        // Falls back to the login name, so a display name is set even when the directory supplies
        // none.
        dto.setDisplayName(user.hasDisplayName() ? user.getDisplayName() : user.getName());
        // Optional proto fields are copied only when present, since an unset string field would
        // read as empty rather than null.
        if (user.hasEmail()) {
            dto.setEmail(user.getEmail());
        }
        if (user.hasProviderUniqueName()) {
            dto.setProviderUniqueName(user.getProviderUniqueName());
        }
        // Marks the user as coming from LDAP regardless of the configuration's contents.
        dto.setSecurityProviderType(SecurityProviderType.LDAP);
        LdapGroup[] groups = ldapUser.getGroups();
        // A null group array leaves the DTO's groups unset; an empty one gives an empty array.
        if (groups != null) {
            LDAPGroup[] dtoGroups = new LDAPGroup[groups.length];
            for (int i = 0; i < groups.length; i++) {
                // Each group keeps its position; the constructor takes the provider unique name
                // first, then the name, and the description is set separately.
                dtoGroups[i] = new LDAPGroup(groups[i].getProviderUniqueName(), groups[i].getName());
                dtoGroups[i].setDescription(groups[i].getDescription());
            }
            dto.setGroups(dtoGroups);
        }
        return dto;
    }
}
