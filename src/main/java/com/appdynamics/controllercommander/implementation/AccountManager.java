/*
 * Wraps the controller's account and SAML service proxies and forwards most calls to them
 * unchanged. Both proxies are fetched once in the constructor from the given ControllerClient. The
 * no-argument constructor connects as the root user of the system account. It takes the password
 * from the root.password system property when that is set. createAccountIfNotExist creates an
 * enterprise account with an owning user, then logs in as that user to grant it all roles.
 * persistSAMLConfiguration replaces the account's SAML settings with one fixed configuration.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.google.common.base.Strings;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.ISAMLManager;

public class AccountManager extends ControllerManager {

	private static final String SYSTEM_ACCOUNT_NAME = "system";
	private static final String ROOT_USER_NAME = "root";
	/**
	 * Fallback root password, used only when the root.password system property is null or empty.
	 */
	private static final String ROOT_PWD ="changeme";

	// API support classes
	private final IAccountManager accountManager;
	private final ISAMLManager samlManager;

	/**
	 * Applied to each of the four license-unit counts set on a newly created account.
	 */
	public static final int NUMBER_OF_LICENSES = 10000;
	
	public AccountManager() {
		this(getRootControllerClient());
	}

	public AccountManager(final ControllerClient controllerClient) {
		super(controllerClient);
		// Both proxies are held in final fields and reused by every method, so they stay bound to
		// the client passed to this constructor.
		this.accountManager = getAccountManager();
		this.samlManager = getSAMLManager();
	}
	
	private static ControllerClient getRootControllerClient() {
		// The system property is read each time a root client is built, so setting it before
		// construction is enough to override the fallback password.
		return new ControllerClient.ControllerClientBuilder()
				  .controllerAccount(SYSTEM_ACCOUNT_NAME)
				  .controllerUser(ROOT_USER_NAME)
				  .controllerPassword(Strings.isNullOrEmpty(System.getProperty("root.password")) ? ROOT_PWD : System.getProperty("root.password"))
				  .build();
				  
	}

	public String getAccountKey(final String accountName) throws ServerException {
		// The lookup result is dereferenced directly; createAccountIfNotExist shows the lookup
		// returns null for an unknown name, so here an unknown name ends in a
		// NullPointerException.
		return accountManager.getAccountByName(accountName).getAccessKey();
	}
	
	public Account getAccount(final String accountName) throws Exception {
		return accountManager.getAccountByName(accountName);
	}

	public Account updateAccount(final Account account) throws Exception {
		return accountManager.updateAccount(account);
	}
	
	/**
	 * Returns the existing account as is when the name is found, ignoring the username and
	 * password; otherwise creates the account and its owning user and returns the account the
	 * server sends back.
	 */
	public Account createAccountIfNotExist(final String accountName, final String owningUsername, final String owningPassword) throws Exception {

		Account account = accountManager.getAccountByName(accountName);

		if(account == null) {
			// Create the account
			account = new Account();
			account.setName(accountName);
			account.setDisplayName(accountName);
			account.setEdition(AccountEdition.ENTERPRISE);
			account.setSecurityProvider(SecurityProviderType.INTERNAL);
			// The same email is formed from the owning username plus a fixed domain and is used
			// for both the account and the user.
			account.setOriginalEmail(owningUsername + "@$temp$.com");
			account.setOriginalCompanyName("Company");
			account.setOriginalFirstName("FirstName");
			account.setOriginalLastName("LastName");
			account.setNumberOfAppAgentLicenseUnits((int)NUMBER_OF_LICENSES);
			account.setNumberOfDotNetLicenseUnits((int)NUMBER_OF_LICENSES);
			account.setNumberOfMachineAgents((int)NUMBER_OF_LICENSES);
			account.setNumberOfPhpNetLicenseUnits((int)NUMBER_OF_LICENSES);

			final User user = new User();
			user.setName(owningUsername);
			user.setDisplayName(owningUsername);
			user.setPassword(owningPassword);
			user.setEmail(owningUsername + "@$temp$.com");
			user.setSecurityProviderType(SecurityProviderType.INTERNAL);

			// The server's returned account replaces the local object, so callers get the created
			// state rather than the unsaved DTO.
			account = accountManager.createAccount(account, user);
			
			// A second client logs in to the new account as its owner, so the role grant below
			// runs inside that account instead of the system account.
			final UserManager userManager = new UserManager(SecurityProviderType.INTERNAL, new ControllerClient.ControllerClientBuilder()
					.controllerAccount(accountName)
					.controllerUser(owningUsername)
					.controllerPassword(owningPassword)
					.build());
			
			// The user is fetched, granted all roles by name, and then passed to updateUser, in
			// that order.
			final User adminUser = userManager.getUserByName(owningUsername, true);
			userManager.userAddAllRoles(adminUser.getName());
			userManager.updateUser(adminUser);
		}

		return account;
	}
	
	/**
	 * Any existing SAML config is deleted first, then the fixed config below is created, so the
	 * account ends up with that config either way.
	 */
	public void persistSAMLConfiguration() throws ServerException {
		SAMLAuthenticationConfig samlConfig = samlManager.getSAMLAuthenticationConfigSummary();
		if(samlConfig != null) {
			// clear previous SAML config, if necessary
			samlManager.deleteSAMLAuthenticationConfig();
		}
		// create the new SAML config
		String idpCertificate = "MIICMTCCAiWgAwIBAgIBATADBgEAMGcxCzAJBgNVBAYTAlVTMRMwEQYDVQQIDApD\n" + 
				"YWxpZm9ybmlhMRUwEwYDVQQHDAxTYW50YSBNb25pY2ExETAPBgNVBAoMCE9uZUxv\n" + 
				"Z2luMRkwFwYDVQQDDBBhcHAub25lbG9naW4uY29tMB4XDTEyMDYyMTIyNDYzNloX\n" + 
				"DTE3MDYyMTIyNDYzNlowZzELMAkGA1UEBhMCVVMxEzARBgNVBAgMCkNhbGlmb3Ju\n" + 
				"aWExFTATBgNVBAcMDFNhbnRhIE1vbmljYTERMA8GA1UECgwIT25lTG9naW4xGTAX\n" + 
				"BgNVBAMMEGFwcC5vbmVsb2dpbi5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAw\n" + 
				"ggEKAoIBAQC6821iyLeDqkZxSqenVuL46upL6zX/vR7z8GsUMLRgiuoQVqjf0WB5\n" + 
				"Cp8CwI5LOqeErlDorJKqJc3SMgipOiPQo4F7JR+ewyoaw4fQlE5Ak3/6Z+Hvz84K\n" + 
				"M2XGBfaOYJ5fHQMUktjjnX1ISzbAXlYM3ZxhgWSbWqp8ZoDN8idAS2Gs+vLNgmck\n" + 
				"4BybSr2ncr3svGHnEc/Xe6qzRlatgqjdZeAtFSiGNu2VmSPRWu+wGcJHcn3D87Aj\n" + 
				"S5nIJQJ6qT5PYbHJn610ULQmK3JMz1zjq0gEFH51woCmrljWU9cHTH04ZU0rrfa3\n" + 
				"lMJ94K9Acf/OEGIhTrxpIICzvLpRBqnzAgMBAAEwAwYBAAMBAA==";
		String samlLoginUrl = "https://app.onelogin.com/trust/saml2/http-post/sso/APP_ID";
		// Fixed role IDs given to users who sign in through SAML by default.
		long[] accountRoleIds = new long[] {
				6L,
				7L,
				8L,
				9L,
				10L
		};
		samlConfig = new SAMLAuthenticationConfig();
		samlConfig.setIdpCertificate(idpCertificate);
		samlConfig.setSamlLoginUrl(samlLoginUrl);
		samlConfig.setDefaultAccountRoleIds(accountRoleIds);
		// The new configuration is created already enabled, so it takes effect as soon as
		// createSAMLAuthenticationConfig succeeds.
		samlConfig.setVersion(1);
		samlConfig.setEnabled(true);
		samlManager.createSAMLAuthenticationConfig(samlConfig);
	}
	
	public NotificationConfig getNotificationConfig() throws ServerException {
		return accountManager.getNotificationConfig();
	}
	
	public NotificationConfig updateNotificationConfig(final NotificationConfig notificationConfig) throws ServerException {
		return accountManager.updateNotificationConfig(notificationConfig);
	}

	public Account getCurrentAccountDetails() throws ServerException {
		return accountManager.getCurrentAccountDetails();
	}
	
	public Account getCurrentAccount() throws ServerException {
		return accountManager.getCurrentAccount();
	}
	
	public HttpRequestActionPlan createHttpRequestActionPlan(final HttpRequestActionPlan httpRequestActionPlan) throws ServerException {
		return accountManager.createHttpRequestActionPlan(httpRequestActionPlan);
	}
	
	public HttpRequestActionPlan updateHttpRequestActionPlan(final HttpRequestActionPlan httpRequestActionPlan) throws ServerException {
		return accountManager.updateHttpRequestActionPlan(httpRequestActionPlan);
	}
	
	public void deleteHttpRequestActionPlan(final HttpRequestActionPlan httpRequestActionPlan) throws ServerException {
		// Only the plan's ID is sent; its other fields are ignored, and a null plan throws a
		// NullPointerException here.
		accountManager.deleteHttpRequestActionPlan(httpRequestActionPlan.getId());
	}
	
	public HttpRequestActionPlan[] getHttpRequestActionPlans() throws ServerException {
		return accountManager.getHttpRequestActionPlans();
	}

}
