/*
 * Serves the REST endpoints for accounts under /accounts. It reads, creates, updates and deletes
 * accounts, and sets per-account configuration values. Reads build a RestAPI.Account whose links
 * are derived from the request path plus the account id. Creation runs a fixed sequence: validate
 * the request, map it to Account and User, create the account, optionally email the owner, persist
 * license modules, set the default MDS settings, and echo the result. Locator methods check that
 * an account exists before handing the rest of the path to a per-account sub-resource.
 * Configuration endpoints fetch IAccountConfigurationManager from the global bean context on each
 * call rather than having it injected.
 */
package com.fenvetra.ee.controller.servlet.api;

import com.appdynamics.licensing.db.LicenseModulePropertiesFactory;
import com.appdynamics.licensing.mappers.Mapper;
import com.appdynamics.licensing.mappers.Mappers;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.licensing.validator.AggregateValidator;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.appdynamics.rest.api.RestAPI;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.entity.LicenseModulePropertyEntity;
import com.fenvetra.ee.controller.servlet.TrackingServiceHelper;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang3.StringUtils;

/**
 * JAX-RS root resource for /accounts; the _subresources map it fills (inherited from Resource)
 * drives the link list in the private getMyAccount helper.
 */
@Path("/accounts")
public class AccountsResource extends Resource
{

    /**
     * Registers the five sub-resource keys that appear as links on account responses. Each key
     * becomes both the link name and the last path segment of its href. Tiers, nodes, ips,
     * backends, adds and businesstransactions have locators below but are not registered here, so
     * no links are emitted for them.
     */
    public AccountsResource()
    {
        // add fixed list of sub-resources
        _subresources.put("applications", ApplicationsResource.class);
        _subresources.put("licensemodules", LicenseModuleResource.class);
        _subresources.put("users", UsersResource.class);
        _subresources.put("apikey", ControllerApiKeyResource.class);
        _subresources.put("access_token", OAuthAccessTokenResource.class);
    }

    @GET
    @Path("myaccount")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getMyAccount(
            @Context UriInfo uri,
            @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
    	// The account comes from the caller's own context, not from a path id, so no existence
    	// check is made here.
    	AccountSummary accountSummary = accountManager.getCurrentAccountSummary();
    	// Removing "myaccount" turns ".../accounts/myaccount" into ".../accounts/", the same base
    	// that getByAccountId derives. Links then come out as ".../accounts/{id}/{key}".
    	// String.replace removes every occurrence, not just the last segment.
    	return getMyAccount(accountSummary, uri.getAbsolutePath().toString().replace("myaccount",""));
    }
    
    
    @GET
    @Path("{acctId}")
    @Produces({"application/vnd.appd.cntrl+json;v=1", "application/vnd.appd.cntrl+xml;v=1",
            "application/vnd.appd.cntrl+protobuf;v=1"})
    public Response getByAccountId(
            @PathParam("acctId") long acctId,
            @Context IAccountManager accountManager, @Context UriInfo uri, @Context SecurityContext ctx) throws ServerException {
        // A missing account is reported as 204 No Content, thrown as an exception, rather than
        // 404.
        AccountSummary accountSummary = getAccountById(accountManager, acctId);
        if (accountSummary == null) {
            throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        }
    	// The id segment, the last one of the request path, is removed to get the base for the links:
    	// ".../accounts/9" becomes ".../accounts/".
    	String path = uri.getAbsolutePath().toString();
    	// Searching for '/' from length-2 lets a trailing slash pass through unchanged.
    	// "/api/accounts/9" has length 15 and finds '/' at 13, giving "/api/accounts/".
    	// "/api/accounts/9/" has length 16, skips the final '/', also finds 13, and gives the same
    	// base.
    	return getMyAccount(accountSummary, path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1));
    }
    
    
    @GET
    @Path("accountinfo")
    @Produces("application/vnd.appd.cntrl+json;v=1")
    public Response getAccountByAccountName(@QueryParam("accountname") String accountName,
                 @Context IAccountManager accountManager,
                 @Context LicenseModules licenseModules,
                 @Context Mappers mappers,
                 @Context UriInfo uri,
                 @Context SecurityContext ctx) throws ServerException {

    	// An empty or absent accountname query parameter fails with 400 before any lookup is made.
    	if (StringUtils.isEmpty(accountName)) {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }
    	
        Account accountToQuery = accountManager.getAccountByName(accountName);
    	
        if (accountToQuery == null) {
            throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        } else {
        	// Unlike the id-based read, this response carries the license modules and the account
        	// key, and links only to licensemodules and users.
        	RestAPI.Account acctRest = buildRestAccount(accountToQuery, licenseModules, mappers, uri);
        	return Response.ok(acctRest).build();
        }
    }

	/**
	 * Builds the full REST view of an account. For every known LicenseModuleType it asks
	 * licenseModules for that account's module; only modules that exist are added, with their
	 * properties converted through the type's Mapper. It is shared by the accountinfo read and by
	 * createAccount, so its links must work for both request paths.
	 */
	private RestAPI.Account buildRestAccount(Account account,
			LicenseModules licenseModules,
			Mappers mappers, 
			UriInfo uri) {
		RestAPI.Account.Builder acctRest = RestApiUtils.createAccountBuilder(account);
		RestAPI.License.Builder licenseBuilder = RestAPI.License.newBuilder();

		// Get attached modules
		for (LicenseModuleType licenseModuleType : LicenseModuleType.values()) {
			// A builder is made for every type, but it is discarded unless the module is present
			// below.
			RestAPI.LicenseModule.Builder licenseModuleBuilder = RestAPI.LicenseModule.newBuilder()
					.setName(licenseModuleType.getName());
			Optional<AccountLicenseModule> license = licenseModules.get(account.getId(), licenseModuleType.name());
			if (license.isPresent()){
				// The per-type Mapper turns the stored module into property entities.
				// LicenseModulePropertiesFactory then turns those entities into name/value pairs.
				// initializeLicenseModules walks the same route in the opposite direction.
				List<LicenseModulePropertyEntity> entities = mappers.get(licenseModuleType).map(account.getId(), license.get());
				Collection<NameValuePair> properties = LicenseModulePropertiesFactory.fromProperties(entities);
				for (NameValuePair property : properties) {
					RestAPI.NameValuePair.Builder nameValuePairBuilder = RestAPI.NameValuePair.newBuilder()
							.setName(property.getName())
							.setValue(property.getValue());
					licenseModuleBuilder.addProperties(nameValuePairBuilder);
				}

				licenseBuilder.addModules(licenseModuleBuilder.build());
			}
		}
		
		// Name, id and key are set explicitly after createAccountBuilder; id is sent as a decimal
		// string.
		acctRest.setLicense(licenseBuilder)
			.setName(account.getName())
			.setId(Long.toString(account.getId()))
			.setKey(account.getKey());
		// Removing "accountinfo" yields the accounts base for the GET. For the POST in
		// createAccount the path has no "accountinfo", so ".../accounts" is used as is. For id 9
		// either case gives ".../accounts/9/licensemodules".
		acctRest.addLinks(
				RestAPI.Link.newBuilder().setName("licensemodules").setHref(	 
						UriBuilder.fromPath(uri.getAbsolutePath().toString().replace("accountinfo",""))
					.segment(Long.toString(account.getId()), "licensemodules").build().toString()));
		acctRest.addLinks(
				RestAPI.Link.newBuilder().setName("users").setHref(	 
						UriBuilder.fromPath(uri.getAbsolutePath().toString().replace("accountinfo",""))
					.segment(Long.toString(account.getId()), "users").build().toString()));
		return  acctRest.build();
	}
    

    
    @Path("{acctId}/applications")
    public ApplicationsResource getApplicationsResource(
            @PathParam("acctId") long acctId,
            @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
    	AccountSummary accountSummary = getAccountById(accountManager, acctId);
        if (accountSummary == null) {
        	throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        }
    	return new ApplicationsResource();
    }


    /**
     * Same existence check as the other locators. The sub-resource is given Optional.absent()
     * rather than an account or application.
     */
    @Path("{acctId}/tiers")
    public TiersResource getTiersResource(
            @PathParam("acctId") long acctId,
            @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
    	AccountSummary accountSummary = getAccountById(accountManager, acctId);
        if (accountSummary == null) {
        	throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        }
    	return new TiersResource(Optional.absent());
    }
    
    
    /**
     * Same pattern as the tiers locator: check that the account exists, then pass
     * Optional.absent().
     */
    @Path("{acctId}/nodes")
    public NodesResource getNodesResource(
            @PathParam("acctId") long acctId,
            @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
    	AccountSummary accountSummary = getAccountById(accountManager, acctId);
        if (accountSummary == null) {
        	throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        }
    	return new NodesResource(Optional.absent());
    }

    /**
     * Same pattern as the tiers locator, for the ips path.
     */
    @Path("{acctId}/ips")
    public InfoPointResource getInfoPointResource(
            @PathParam("acctId") long acctId,
            @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
    	AccountSummary accountSummary = getAccountById(accountManager, acctId);
        if (accountSummary == null) {
        	throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        }
    	return new InfoPointResource(Optional.absent());
    }
    
    
    /**
     * Same pattern as the tiers locator, for the backends path.
     */
    @Path("{acctId}/backends")
    public UnresolvedBackendResource getUnresolvedBackendResource(
            @PathParam("acctId") long acctId,
            @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
    	AccountSummary accountSummary = getAccountById(accountManager, acctId);
        if (accountSummary == null) {
        	throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        }
    	return new UnresolvedBackendResource(Optional.absent());
    }

    /**
     * Same pattern as the tiers locator, for the adds path.
     */
    @Path("{acctId}/adds")
    public ApplicationDiagnosticDataResource getADDResource(
            @PathParam("acctId") long acctId,
            @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
    	AccountSummary accountSummary = getAccountById(accountManager, acctId);
        if (accountSummary == null) {
            throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        }
    	return new ApplicationDiagnosticDataResource(Optional.absent());
    }    

    /**
     * Same pattern as the tiers locator, for the businesstransactions path.
     */
    @Path("{acctId}/businesstransactions")
    public BusinessTransactionsResource getBTResource(
            @PathParam("acctId") long acctId,
            @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
    	AccountSummary accountSummary = getAccountById(accountManager, acctId);
        if (accountSummary == null) {
            throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        }
    	return new BusinessTransactionsResource(Optional.absent());
    }

    /**
     * Unlike the locators above, this one passes the looked-up summary to the sub-resource, which
     * therefore works on that account.
     */
    @Path("{acctId}/licensemodules")
    public LicenseModuleResource getLicenseModulesResource(
            @PathParam("acctId") long acctId,
            @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
    	AccountSummary accountSummary = getAccountById(accountManager, acctId);
        if (accountSummary == null) {
        	throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        }
    	return new LicenseModuleResource(accountSummary);
    }

    /**
     * Looks up the full Account rather than a summary and hands whatever is returned to
     * UsersResource, without the 204 check the other locators make.
     */
    @Path("{acctId}/users")
    public UsersResource getUsersResource(
            @PathParam("acctId") long acctId,
            @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
        Account account = accountManager.getAccountById(acctId);
        return new UsersResource(account);
    }

    /**
     * Checks that the account exists, then passes the summary to the API-key sub-resource, the
     * same way the licensemodules locator does.
     */
    @Path("{acctId}/apikey")
    public ControllerApiKeyResource getApiKeyResource(
        @PathParam("acctId") long acctId,
        @Context IAccountManager accountManager, @Context SecurityContext ctx) throws ServerException {
        AccountSummary accountSummary = getAccountById(accountManager, acctId);
        if (accountSummary == null) {
            throw new WebApplicationException(Response.status(Response.Status.NO_CONTENT).build());
        }
        return new ControllerApiKeyResource(accountSummary);
    }

    /**
     * Creates an account and its owner user, returning 201 with the built REST account. Validation
     * runs before anything is persisted, so a bad request, including an unknown module name,
     * leaves no account behind. An exception from the steps after accountManager.createAccount
     * propagates after the account already exists.
     */
    @POST
    @Produces("application/vnd.appd.cntrl+json;v=1")
    public Response createAccount(  @Context UriInfo uri,
                                    @Context IAccountManager accountManager,
                                    @Context Mappers mappers,
                                    @Context LicenseModules licenseModules,
                                    @Context AggregateValidator aggregateValidator,
                                    RestAPI.Account restApiAccount,
                                    @Context SecurityContext ctx) throws ServerException{

        // Throws 400 with an explanatory message on missing fields, a partial EUM set, or unknown
        // module names.
        validateRequestParameters(restApiAccount);
        Account account = createAccountFromRestAccount(restApiAccount);
        User user = createUserFromRestAccount(restApiAccount);

        // If no password is provided, generate a random one
        boolean sendEmailForPwdReset = false;
        // The password was passed through trimToNull, so a blank or whitespace-only password also
        // counts as missing. It is replaced by a random UUID string, and the owner is sent a reset
        // email.
        if (user.getPassword() == null || user.getPassword().isEmpty()) {
            user.setPassword(UUID.randomUUID().toString());
            sendEmailForPwdReset = true;
        }

        // Copies EUM fields onto the account before creation so they are stored with it.
        updateAccountForEum(account, restApiAccount);

        // Create account
        account = accountManager.createAccount(account, user);

        // Send the email if relevant
        if (sendEmailForPwdReset) {
            // Runs after creation because it needs the created account returned by the manager.
            accountManager.sendPasswordResetEmailToAccountOwner(user, account);
        }

        // Needs account.getId(), which is only known from the account returned by createAccount,
        // so it must run after creation.
        initializeLicenseModules(restApiAccount.getLicense(), account, licenseModules, mappers);
        
        // Enable the default MDS transaction config for new applications
        accountManager.enableMdsTransactionConfigForNewApps(account.getId());

        // Disable the default MDS backend config for new applications
        accountManager.disableMdsBackendConfigForNewApps(account.getId());

        // Convert the created account to its REST form
        RestAPI.Account accountToReturn = buildRestAccount(account, licenseModules, mappers, uri);

        // Built from the stored modules rather than the request, so the response shows what was
        // actually persisted.
        return Response.status(Response.Status.CREATED).entity(accountToReturn).build();
    }

    /**
     * A single PUT covers three actions, chosen in order: purge, delete, or rename. Purge wins
     * when both flags are set. Each branch that does not throw returns 200.
     */
    @PUT
    @Consumes("application/vnd.appd.cntrl+json;v=1")
    @Path("{acctId}")
    public Response updateAccount(@PathParam("acctId") long acctId,
                                  @Context SecurityContext ctx,
                                  @Context IAccountManager accountManager,
                                  RestAPI.Account restAccount) throws ServerException {
        // Name is required even for delete and purge requests.
        if (StringUtils.isEmpty(restAccount.getName())) {
            throw new WebApplicationException(Response.Status.BAD_REQUEST);
        }

        Account accountToModify = accountManager.getAccountById(acctId);

        if (accountToModify == null) {
            // A missing account is reported as 304 Not Modified.
            throw new WebApplicationException(Response.status(Response.Status.NOT_MODIFIED).build());
        } else if (restAccount.getPurgeAccount()) {
            accountManager.deleteAndPurgeAccount(accountToModify.getId());
        } else if (restAccount.getDeleteAccount()) {
            accountManager.deleteAccount(accountToModify.getId());
        } else {
            // The request name is written to both the display name and the account name.
            accountToModify.setDisplayName(restAccount.getName());
            accountToModify.setName(restAccount.getName());

            // An empty email leaves the stored original email unchanged rather than clearing it.
            if (StringUtils.isNotEmpty(restAccount.getEmail())) {
                accountToModify.setOriginalEmail(restAccount.getEmail());
            }

            accountManager.updateAccount(accountToModify);
        }

        return Response.ok().build();
    }

    /**
     * Checks run in a fixed order, and the first failing check decides the 400 message. EUM fields
     * are all-or-nothing: type, account name and key must all be given or all be empty. For
     * example, type and name without a key fails, while none of the three passes. A mobile license
     * type needs the full EUM set.
     */
    private void validateRequestParameters(RestAPI.Account restApiAccount) {

        if (StringUtils.isEmpty(restApiAccount.getName()) ||
                StringUtils.isEmpty(restApiAccount.getAccessKey()) ||
                StringUtils.isEmpty(restApiAccount.getEdition()) ||
                StringUtils.isEmpty(restApiAccount.getDisplayName())) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Missing name, displayName, edition or accessKey for the Account parameters").build());
        }

        // For the user, name and provider unique name are checked, along with the account display
        // name.
        if (StringUtils.isEmpty(restApiAccount.getUser().getName()) ||
                StringUtils.isEmpty(restApiAccount.getUser().getProviderUniqueName()) ||
                StringUtils.isEmpty(restApiAccount.getDisplayName())) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Missing name, displayName or providerUniqueName parameters for User").build());
        }

        boolean allEumFieldsPresent = StringUtils.isNotEmpty(restApiAccount.getEumLicenseType())&&
                StringUtils.isNotEmpty(restApiAccount.getEumAccountName())&&
                StringUtils.isNotEmpty(restApiAccount.getEumLicenseKey());
        boolean allEumFieldsEmpty = StringUtils.isEmpty(restApiAccount.getEumLicenseType())&&
                StringUtils.isEmpty(restApiAccount.getEumAccountName())&&
                StringUtils.isEmpty(restApiAccount.getEumLicenseKey());
        // True only for a mixed set, where at least one EUM field is filled and at least one is
        // empty.
        boolean someEumFieldsPresent = !allEumFieldsPresent && !allEumFieldsEmpty;
        if (someEumFieldsPresent) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Some EUM parameters are missing. Check if eumAccountName, eumLicenseKey and eumLicenseType parameters are passed for the account").build());
        }

        if (StringUtils.isNotEmpty(restApiAccount.getMobileLicenseType()) && !allEumFieldsPresent) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Mobile EUM parameters are provided however Web Eum parameters are missing. Check if eumAccountName,  eumLicenseKey and eumLicenseType  parameters are passed for the account as well").build());
        }

        // Validating every module name here lets initializeLicenseModules call fromName without
        // re-checking.
        for (RestAPI.LicenseModule licenseModule : restApiAccount.getLicense().getModulesList()) {
            String licenseModuleName = licenseModule.getName();
            if (!LicenseModuleType.isValidName(licenseModuleName)) {
                throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).entity("Invalid module name specified " + licenseModuleName).build());
            }
        }
    }

    /**
     * Maps request fields to a new Account. trimToNull turns blank strings into null, so
     * whitespace-only values are stored as null.
     */
    private Account createAccountFromRestAccount(RestAPI.Account restApiAccount) {
        Account account = new Account();

        account.setName(StringUtils.trimToNull(restApiAccount.getName()));
        account.setDisplayName(StringUtils.trimToNull(restApiAccount.getDisplayName()));
        account.setAccessKey(StringUtils.trimToNull(restApiAccount.getAccessKey()));
        account.setOriginalEmail(RestApiUtils.defaultIfEmpty(restApiAccount.getEmail(), null));
        account.setOriginalFirstName(RestApiUtils.defaultIfEmpty(restApiAccount.getFirstName(), null));
        account.setOriginalLastName(RestApiUtils.defaultIfEmpty(restApiAccount.getLastName(), null));
        account.setOriginalCompanyName(RestApiUtils.defaultIfEmpty(restApiAccount.getCompanyName(), null));
        // A trial start of 0 is treated as unset. In that case both trial dates are null, whatever
        // the end value. Values are passed to Date as epoch milliseconds.
        Date startDate = restApiAccount.getTrialStartDate() != 0 ? new Date(restApiAccount.getTrialStartDate()) : null;
        Date endDate = restApiAccount.getTrialStartDate() != 0 ? new Date(restApiAccount.getTrialEndDate()) : null;
        account.setStartDateOfTrial(startDate);
        account.setEndDateOfTrial(endDate);

        // An expiration of 0 means none was given and is replaced by a fixed constant date. Any
        // other value is used as epoch milliseconds.
        Date expirationDate = restApiAccount.getExpirationDate() == 0 ? new Date(2145916800000L) : new Date(restApiAccount.getExpirationDate());
        account.setExpirationDate(expirationDate);

        // AccountEdition.valueOf needs the exact constant name; any other string throws
        // IllegalArgumentException from Enum.valueOf.
        account.setEdition(restApiAccount.getEdition() != null ? AccountEdition.valueOf(restApiAccount.getEdition()) : null);

        // An empty provider name defaults to INTERNAL. Otherwise it must match a
        // SecurityProviderType constant exactly, or valueOf throws.
        SecurityProviderType securityProviderType = StringUtils.isEmpty(restApiAccount.getSecurityProviderName()) ? SecurityProviderType.INTERNAL : SecurityProviderType.valueOf(restApiAccount.getSecurityProviderName());
        account.setSecurityProvider(securityProviderType);

        return account;
    }

    /**
     * Builds the owner User from the nested user object, trimming its strings to null the same way
     * as the account fields.
     */
    private User createUserFromRestAccount(RestAPI.Account restApiAccount) {
        User user = new User();

        user.setName(StringUtils.trimToNull(restApiAccount.getUser().getName()));
        user.setDisplayName(StringUtils.trimToNull(restApiAccount.getUser().getDisplayName()));
        user.setEmail(StringUtils.trimToNull(restApiAccount.getUser().getEmail()));
        user.setPassword(StringUtils.trimToNull(restApiAccount.getUser().getPassword()));

        // Same defaulting as the account's provider: empty means INTERNAL, otherwise an exact
        // constant name is required.
        SecurityProviderType securityProviderType = StringUtils.isEmpty(restApiAccount.getUser().getSecurityProviderName()) ? SecurityProviderType.INTERNAL : SecurityProviderType.valueOf(restApiAccount.getUser().getSecurityProviderName());
        user.setSecurityProviderType(securityProviderType);

        user.setProviderUniqueName(StringUtils.trimToNull(restApiAccount.getUser().getProviderUniqueName()));

        return user;
    }

    /**
     * Only EUM account name and key are needed here; the license type check was already done in
     * validateRequestParameters. When either is missing, no EUM field is set.
     */
    private void updateAccountForEum(Account account, RestAPI.Account restApiAccount) {
        boolean allEumFieldsPresent = StringUtils.isNotEmpty(restApiAccount.getEumAccountName())
                && StringUtils.isNotEmpty(restApiAccount.getEumLicenseKey());
        if (allEumFieldsPresent) {
            account.setEumAccountName(restApiAccount.getEumAccountName());
            account.setEumCloudLicenseKey(restApiAccount.getEumLicenseKey());

            // The event service key falls back to the license key. Key "k1" with no event service
            // key stores "k1" for both.
            if (StringUtils.isNotEmpty(restApiAccount.getEumEventServiceKey())) {
                account.setEumEventServiceKey(restApiAccount.getEumEventServiceKey());
            } else {
                account.setEumEventServiceKey(restApiAccount.getEumLicenseKey());
            }
        }
    }

    /**
     * Stores each requested module for the new account. Request properties become name/value
     * pairs, then property entities keyed by account id and type name. The type's Mapper rebuilds
     * an AccountLicenseModule from them, and createOrUpdate stores it. An empty module list stores
     * nothing.
     */
    private void initializeLicenseModules(RestAPI.License license,
                                          Account account,
                                          LicenseModules licenseModules,
                                          Mappers mappers) throws ServerException {
        for (RestAPI.LicenseModule licenseModule : license.getModulesList()) {
            String licenseModuleName = licenseModule.getName();
            Collection<NameValuePair> properties = LicenseModuleResource.fromProto(licenseModule);
            // fromName is reached only with names that LicenseModuleType.isValidName accepted in
            // validateRequestParameters.
            LicenseModuleType moduleType = LicenseModuleType.fromName(licenseModuleName);
            List<LicenseModulePropertyEntity> propertyEntities = LicenseModulePropertiesFactory.createProperties(account.getId(), moduleType.name(), properties);

            Mapper mapper = mappers.get(moduleType);
            AccountLicenseModule licenseModuleToPersist = mapper.unMap(propertyEntities);
            licenseModules.createOrUpdate(account.getId(), licenseModuleToPersist);
        }
    }

    /**
     * Builds a short account view: name, id as a string, and one link per registered sub-resource.
     * The uri argument must be the accounts base. With base ".../accounts/" and id 9, key "users"
     * becomes ".../accounts/9/users".
     */
    private Response getMyAccount(AccountSummary accountSummary, String uri) {
    	RestAPI.Account.Builder acctRest;
        acctRest = RestAPI.Account.newBuilder()
                                    .setName(accountSummary.getName())
                                    .setId(Long.toString(accountSummary.getId()));
        
        for (Map.Entry<String, Class<? extends Resource>> entry :  _subresources.entrySet()) {
        	acctRest.addLinks(RestAPI.Link
        					  .newBuilder()
        					  .setName(entry.getKey())
        					  .setHref(UriBuilder.fromPath(uri).segment(Long.toString(accountSummary.getId()), entry.getKey()).build().toString()));
        }
        return Response.ok(acctRest.build()).build();
    }
    
    
    /**
     * Adds the metric stale duration for an account, stored as a string property; 30 days is
     * stored as "30".
     */
    @POST
    @Path("{acctId}/metricstaleduration/{days}")
    public Response setMetricStaleDurationForAccount(
            @PathParam("acctId") long acctId, @PathParam("days") int days,
            @Context SecurityContext ctx) throws ServerException
    {
    	long startTime = System.currentTimeMillis();
    	
    	// The try/finally sends the telemetry event, with the elapsed milliseconds, whether the
    	// add succeeds or throws.
    	try {
        	NameValuePair nvp = new NameValuePair("metric.stale.duration", ""+days);
            IAccountConfigurationManager accountConfigurationManager = ContextImpl.getInstance().getGlobalBeanInstance(IAccountConfigurationManager.class);
        	accountConfigurationManager.addConfigurationPropertyForAccount(acctId, nvp);
        	
        	Response response = Response.ok().build();
        	
        	return response;
    	}
    	
    	finally {
    		TrackingServiceHelper.sendTelemetryEvents(PublicAPI.CONFIGURE_METRIC_RETENTION_BY_ACCOUNT,
    													System.currentTimeMillis()-startTime);
    	}
    	
    }
    
    /**
     * Same property as the POST but goes through the update call, and unlike the POST it sends no
     * telemetry.
     */
    @PUT
    @Path("{acctId}/metricstaleduration/{days}")
    public Response updateMetricStaleDurationForAccount(
    		@PathParam("acctId") long acctId, @PathParam("days") int days,
            @Context SecurityContext ctx) throws ServerException
    {
    	NameValuePair nvp = new NameValuePair("metric.stale.duration", ""+days);
        IAccountConfigurationManager accountConfigurationManager = ContextImpl.getInstance().getGlobalBeanInstance(IAccountConfigurationManager.class);
    	accountConfigurationManager.updateConfigurationPropertyForAccount(acctId, nvp);
    	Response response = Response.ok().build();
    	
    	return response;
    }

    /**
     * Enables only the transaction config for new apps. The backend setting has its own PUT
     * endpoint below.
     */
    @POST
    @Path("{acctId}/enablemdsconfigfornewapps")
    public Response enableMdsConfigForNewApps(@PathParam("acctId") long accountId,
                                              @Context SecurityContext ctx,
                                              @Context IAccountManager accountManager) throws ServerException {
        accountManager.enableMdsTransactionConfigForNewApps(accountId);
        return Response.ok().build();
    }

    /**
     * The unannotated int is read from the request body. The boolean true selects the retention
     * period, while the permanent-deletion endpoint passes false to the same manager call.
     */
    @PUT
    @Path("{acctId}/node-retention-period")
    public Response setNodeRetentionPeriodForAccount(@PathParam("acctId") long accountId, 
            int retentionPeriod, @Context SecurityContext ctx, @Context IAccountManager accountMgr) throws ServerException {
        IAccountConfigurationManager accountConfigurationManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IAccountConfigurationManager.class);
        accountConfigurationManager.setNodeRetentionPeriodForAccount(accountId, true, retentionPeriod);
        return Response.ok().build();
    }
    
    /**
     * Shares setNodeRetentionPeriodForAccount with the endpoint above; false selects the permanent
     * deletion period.
     */
    @PUT
    @Path("{acctId}/node-permanent-deletion-period")
    public Response setNodePermanentDeletionPeriodForAccount(@PathParam("acctId") long accountId, 
            int retentionPeriod, @Context SecurityContext ctx, @Context IAccountManager accountMgr) throws ServerException {
        IAccountConfigurationManager accountConfigurationManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IAccountConfigurationManager.class);
        accountConfigurationManager.setNodeRetentionPeriodForAccount(accountId, false, retentionPeriod);
        return Response.ok().build();
    }
    
    /**
     * false selects the hard delete limit in setNodeDeletionLimitForAccount; the soft-limit
     * endpoint passes true. The limit is read from the request body.
     */
    @PUT
    @Path("{acctId}/node-hard-delete-limit")
    public Response setNodeHardDeletionLimitForAccount(@PathParam("acctId") long accountId,
            int limit, @Context SecurityContext ctx, @Context IAccountManager accountMgr) throws ServerException {
        IAccountConfigurationManager accountConfigurationManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IAccountConfigurationManager.class);
        accountConfigurationManager.setNodeDeletionLimitForAccount(accountId, false, limit);
        return Response.ok().build();
    }
    
    /**
     * true selects the soft delete limit; the value comes from the request body.
     */
    @PUT
    @Path("{acctId}/node-soft-delete-limit")
    public Response setNodeSoftDeletionLimitForAccount(@PathParam("acctId") long accountId,
            int limit, @Context SecurityContext ctx, @Context IAccountManager accountMgr) throws ServerException {
        IAccountConfigurationManager accountConfigurationManager = ContextImpl.getInstance()
            .getGlobalBeanInstance(IAccountConfigurationManager.class);
        accountConfigurationManager.setNodeDeletionLimitForAccount(accountId, true, limit);
        return Response.ok().build();
    }

    /**
     * Disables only the transaction config for new apps. It does not touch the backend config.
     */
    @POST
    @Path("{acctId}/disablemdsconfigfornewapps")
    public Response disableMdsConfigForNewApps(@PathParam("acctId") long accountId,
                                               @Context SecurityContext ctx,
                                               @Context IAccountManager accountManager) throws ServerException {
        accountManager.disableMdsTransactionConfigForNewApps(accountId);
        return Response.ok().build();
    }

    /**
     * One PUT toggles the backend config for new apps, using the boolean read from the request
     * body.
     */
    @PUT
    @Path("{acctId}/mdsbackendconfigfornewapps")
    public Response setIsMdsBackendConfigForNewAppsEnabled(@PathParam("acctId") long accountId,
                                                           boolean isEnabled,
                                                           @Context SecurityContext ctx,
                                                           @Context IAccountManager accountManager) throws ServerException {
        if (isEnabled) {
            accountManager.enableMdsBackendConfigForNewApps(accountId);
        } else {
            accountManager.disableMdsBackendConfigForNewApps(accountId);
        }
        return Response.ok().build();
    }

    /**
     * Turns on MDS config validation for the account in the path.
     */
    @POST
    @Path("{acctId}/enablemdsconfigvalidation")
    public Response enableMdsConfigValidation(@PathParam("acctId") long accountId,
                                              @Context SecurityContext ctx,
                                              @Context IAccountManager accountManager) throws ServerException {
        accountManager.enableMdsConfigValidationForAccount(accountId);
        return Response.ok().build();
    }

    /**
     * Turns off MDS config validation for the account in the path.
     */
    @POST
    @Path("{acctId}/disablemdsconfigvalidation")
    public Response disableMdsConfigValidation(@PathParam("acctId") long accountId,
                                               @Context SecurityContext ctx,
                                               @Context IAccountManager accountManager) throws ServerException {
        accountManager.disableMdsConfigValidationForAccount(accountId);
        return Response.ok().build();
    }

    /**
     * Adds the app flow map load time threshold. Unlike the stale duration, the value is stored as
     * a Long rather than a string.
     */
    @POST
    @Path("{accountId}/appflowmaploadtimethresholdseconds/{time}")
    public Response createAppFlowMapMetricThresholdForAccount(@PathParam("accountId") long accountId,
                                                              @PathParam("time") long time,
                                                              @Context SecurityContext securityContext) throws ServerException {

        NameValuePair nameValuePair = new NameValuePair("app.flowmap.load.time.threshold.seconds", Long.valueOf(time));

        IAccountConfigurationManager accountConfigurationManager = ContextImpl.getInstance().getGlobalBeanInstance(IAccountConfigurationManager.class);
        accountConfigurationManager.addConfigurationPropertyForAccount(accountId, nameValuePair);

        return Response.ok().build();
    }

    /**
     * Same property as the POST above, written through the update call instead of the add call.
     */
    @PUT
    @Path("{accountId}/appflowmaploadtimethresholdseconds/{time}")
    public Response updateAppFlowMapMetricThresholdForAccount(@PathParam("accountId") long accountId,
                                                              @PathParam("time") long time,
                                                              @Context SecurityContext securityContext) throws ServerException {

        NameValuePair nameValuePair = new NameValuePair("app.flowmap.load.time.threshold.seconds", Long.valueOf(time));

        IAccountConfigurationManager accountConfigurationManager = ContextImpl.getInstance().getGlobalBeanInstance(IAccountConfigurationManager.class);
        accountConfigurationManager.updateConfigurationPropertyForAccount(accountId, nameValuePair);

        return Response.ok().build();
    }
}
