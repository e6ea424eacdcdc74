/*
 * Contract under the ldap path for managing LDAP configurations, with create, update, delete, and
 * lookups by account id, config id, ObjectReference or natural reference, plus validation and the
 * group resolution strategy.
 */
package com.appdynamics.platform.services.auth;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.model.GroupsResolutionType;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

import java.util.List;

import javax.ws.rs.Path;

@Path("ldap")
public interface LdapConfigurationResource {
    Model.LdapConfiguration createLdapConfig(final Model.LdapConfiguration ldapConfig);

    Model.LdapConfiguration getLDAPConfigurationForAccount(final String accountId);

    List<Model.LdapConfiguration> getAllLdapConfigs();

    Model.LdapConfiguration getLdapConfigById(final String id);

    Model.LdapConfiguration getLdapConfig(final CommonModel.ObjectReference ref);

    Model.LdapConfiguration getLdapConfig(final EntityNaturalReference<NaturalKey> ldapConfigurationRef);

    void deleteLdapConfig(final String id);

    Model.LdapConfiguration updateLdapConfig(final Model.LdapConfiguration ldapConfig);

    /**
     * Failures are declared as IllegalArgumentException, and the second overload adds three
     * boolean flags whose meaning the implementation defines.
     */
    void validate(Model.LdapConfiguration ldapConfig) throws IllegalArgumentException;

    void validate(Model.LdapConfiguration ldapConfig, boolean connectionOnly, boolean userQueryOnly, boolean groupQueryOnly) throws IllegalArgumentException;

    /**
     * Takes the configuration object itself, not an id.
     */
    GroupsResolutionType getGroupResolutionStrategy(Model.LdapConfiguration ldapConfiguration);
}
