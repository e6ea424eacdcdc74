/*
 * Exposes account security administration to the UI as JSON endpoints under "accountAdmin": the
 * security provider type, the strong-password rule, LDAP and SAML configuration, account roles,
 * and LDAP connection and query tests. Each method fetches the relevant manager from
 * getUIServiceLocator() on every call and delegates to it, and the class keeps no fields of its
 * own. Every SAML response passes through blankOutPrivateKey, so the stored encryption key is
 * replaced before the object is serialized. Because of that, an update that arrives with a blank
 * key but a fingerprint is taken to mean the key is unchanged, and the stored key is copied back
 * in.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.LDAPConnectionConfig;
import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IAccountRoleManager;
import com.fenvetra.ee.controller.api.services.model.ILDAPConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.ILDAPConnector;
import com.fenvetra.ee.controller.api.services.model.ISAMLManager;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang3.StringUtils;

@UiCodeGen
@Path("accountAdmin")
public class AccountAdminUiService extends AUiService
{

	@GET
	@Path ("getSecurityProviderType")
	@Produces("application/json")
	public SecurityProviderType getSecurityProviderType() throws com.fenvetra.ee.controller.api.exceptions.ServerException
	{
		IAccountManager manager = getUIServiceLocator().getAccountManager();
		return manager.getSecurityProviderType();
	}

	@GET
	@Path("getRequireStrongPasswords")
	@Produces("application/json")
	public boolean areStrongPasswordsRequiredForCurrentAccount() throws ServerException
	{

		IAccountManager manager = getUIServiceLocator().getAccountManager();
		return manager.areStrongPasswordsRequiredForCurrentAccount();

	}


    @POST
    @Path("setRequireStrongPasswords")
    @Produces("application/json")
    public boolean setStrongPasswordsRequiredForCurrentAccount(@QueryParam("required")boolean required) throws ServerException
    {

        IAccountManager manager = getUIServiceLocator().getAccountManager();
        manager.setStrongPasswordsRequiredForCurrentAccount(required);
        //return the same value
        return required;

    }

	@GET
	@Path( "getLDAPConfiguration" )
	@Produces( "application/json" )
	public LDAPConfiguration getLDAPConfiguration() throws com.fenvetra.ee.controller.api.exceptions.ServerException
	{
		ILDAPConfigurationManager manager = getUIServiceLocator().getLDAPConfigurationManager();
		return manager.getLDAPConfiguration();
	}

	@POST
	@Path( "createLDAPConfiguration" )
	@Produces("application/json")
	public LDAPConfiguration createLDAPConfiguration(LDAPConfiguration ldapConfig) throws com.fenvetra.ee.controller.api.exceptions.ServerException
	{
		ILDAPConfigurationManager manager = getUIServiceLocator().getLDAPConfigurationManager();
		return manager.createLDAPConfiguration(ldapConfig);
	}

	@POST
	@Path( "updateLDAPConfiguration" )
	@Produces("application/json")
	public LDAPConfiguration updateLDAPConfiguration(LDAPConfiguration ldapConfig) throws com.fenvetra.ee.controller.api.exceptions.ServerException
	{
		ILDAPConfigurationManager manager = getUIServiceLocator().getLDAPConfigurationManager();
		return manager.updateLDAPConfiguration(ldapConfig);
	}

    @GET
    @Path( "getSAMLConfiguration" )
    @Produces( "application/json" )
    public SAMLAuthenticationConfig getSAMLConfiguration() throws com.fenvetra.ee.controller.api.exceptions.ServerException
    {

        ISAMLManager manager = getUIServiceLocator().getSAMLManager();
        SAMLAuthenticationConfig config = manager.getSAMLAuthenticationConfig();
        // The config may be null when nothing is stored, and blankOutPrivateKey accepts null, so
        // this still returns null instead of failing.
        blankOutPrivateKey(config);
        return config;
    }

    @POST
    @Path( "createSAMLConfiguration" )
    @Produces("application/json")
    public SAMLAuthenticationConfig createSAMLConfiguration(SAMLAuthenticationConfig samlConfig) throws com.fenvetra.ee.controller.api.exceptions.ServerException
    {
        ISAMLManager manager = getUIServiceLocator().getSAMLManager();
        SAMLAuthenticationConfig config =  manager.createSAMLAuthenticationConfig(samlConfig);
        blankOutPrivateKey(config);
        return config;
    }

    @POST
    @Path( "updateSAMLConfiguration" )
    @Produces("application/json")
    public SAMLAuthenticationConfig updateSAMLConfiguration(SAMLAuthenticationConfig samlConfig) throws com.fenvetra.ee.controller.api.exceptions.ServerException
    {
        ISAMLManager manager = getUIServiceLocator().getSAMLManager();

        // check if key has changed
        if (StringUtils.isBlank(samlConfig.getSamlEncryptionKey())
            && StringUtils.isNotBlank(samlConfig.getSamlEncryptionKeyFingerprint()))
        {
            SAMLAuthenticationConfig currentConfig = manager.getSAMLAuthenticationConfig();
            // If no configuration is stored yet, there is no key to restore and the blank key goes
            // to the update.
            if (currentConfig != null)
            {
                samlConfig.setSamlEncryptionKey(currentConfig.getSamlEncryptionKey());
            }
        }

        SAMLAuthenticationConfig config =  manager.updateSAMLAuthenticationConfig(samlConfig);

        // The stored key was restored just above for the update call only, and it is cleared again
        // here so the response never carries it.
        blankOutPrivateKey(config);
        return config;
    }

    /**
     * Mutates the given object in place rather than a copy, and a null argument is ignored.
     */
    private void blankOutPrivateKey(SAMLAuthenticationConfig config)
    {
        if (config != null)
        {
            config.setSamlEncryptionKey("");
        }
    }



	@GET
	@Path( "getAllAccountRoles" )
	@Produces( "application/json" )
	public AccountRole[] getAllAccountRoles() throws  ServerException
	{
		IAccountRoleManager manager = getUIServiceLocator().getAccountRoleManager();
		return manager.getAllAccountRoles();
	}

	@POST
	@Path("testLDAPConnection")
	@Produces("application/json")
	public boolean testLDAPConnection(LDAPConnectionConfig connectionConfig) throws ServerException {

		ILDAPConnector ldapConnector = getUIServiceLocator().getLDAPConnector();

		try {
			// A failed validation is reported by ServerException and becomes false, so the UI gets
			// a pass/fail flag. Any other exception type still propagates to the caller.
			ldapConnector.validateConnection(connectionConfig);
		} catch (ServerException exception) {
            return false;
        }

        return true;
	}

	@POST
	@Path("testLDAPUsersQuery")
	@Produces("application/json")
	public LDAPUser[] testLDAPUsersQuery(LDAPConfiguration ldapConfiguration) throws ServerException {

		ILDAPConnector ldapConnector = getUIServiceLocator().getLDAPConnector();

		// Unlike testLDAPConnection, a ServerException here is not caught and reaches the caller.
		return ldapConnector.validateUserQuery(ldapConfiguration);
	}

	@POST
	@Path("testLDAPGroupsQuery")
	@Produces("application/json")
	public LDAPGroup[] testLDAPGroupsQuery(LDAPConfiguration ldapConfiguration) throws ServerException {

		ILDAPConnector ldapConnector = getUIServiceLocator().getLDAPConnector();

		return ldapConnector.validateGroupsQuery(ldapConfiguration);
	}

}
