package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountProfile;
import com.fenvetra.ee.controller.api.dto.AccountPurgeStatus;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.model.EnumDeleteAccountReturnStatus;

import java.io.IOException;

import javax.ejb.Local;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;

/**
 * Interface for manipulating {@link Account} objects. All methods perform
 * these checks:
 *
 * <ol>
 * <li>The current user must be a valid user</li>
 * <li>The current session must not be ended</li>
 * <li>The current user has a role with the required permission
 * (checkAccountPermission(Permission.ACCOUNT))</li>
 * </ol>
 * <p>
 * An exception will be thrown if the preceding checks fail.
 */
@Local
public interface IAccountManager {

	/**
	 * Creates a new {@link Account} with name
	 * <code>account.getAccountName()</code>. If an Account already exists with
	 * the same name, an IllegalOperationException is thrown. Automatically
	 * creates an Account Administrator {@link AccountRole} for the created
	 * Account, and explicitly assigns the new account role to
	 * <code>accountOwner<code> and to the Account Administrator user. A valid strong password
     * will be required for accountOwner if the account owner does not have an SSO credential.
	 *
	 * All non-local users and role assignments will be copied from the root
	 * account.
	 *
     * Initializes {@link EnumAccountRoleType}s for default roles.
     *
     * Upon successful initialization of those default roles, also configures AccountRoles defined by {@link IAccountRoleManager}.
     *
	 * @param account
	 *            Account to create
	 * @param accountOwner
	 *            User to make Account owner. This User must not already exist in
	 *            any Account.
	 * @return account with id and guid set
	 */
	public Account createAccount(Account account, User accountOwner) throws ServerException;

	/**
	 * Delete the existing Account with id <code>accountId</code>.
	 *
	 * Delete takes two phases:
	 * <ol>
	 * <li>Internally delete the account (obfuscating as much information as
	 * possible). Account can no longer be used via AppD UI or any controller
	 * operation (this stage).</li>
	 * <li>Then tell the Account Purge Service to purge the account (account can
	 * be manually purged by telling the purge service as well).</li>
	 * </ol>
	 *
	 * @param accountId
	 *            Account id of account to delete
	 */
	public EnumDeleteAccountReturnStatus deleteAccount(long accountId) throws ServerException;

	/**
	 * Internally deletes Account with id <code>accountId</code>, and
	 * immediately purges the account by telling the Account Purge Service.
	 * Account cannot be used again.
	 *
	 * @param accountId
	 *            Account id of account to delete
     *
	 * @return The status of the account deletion operation
	 */
	public EnumDeleteAccountReturnStatus deleteAndPurgeAccount(long accountId) throws ServerException;

	/**
	 * Permanently purges all accounts that are marked to be deleted.
	 */
	public void purgeAccounts();

	/**
	 * Gets Account with id <code>accountId</code>.
	 *
	 * @param accountId
	 *            Account id of the Account to get
	 * @return Account with the given accountId
	 */
    public Account getAccountById(long accountId) throws UnauthorizedAccessException, IllegalOperationException, PermissionException;

	/**
	 * Updates the Account with id <code>updatedAccount.getId()</code> to have
	 * the same attributes as <code>updatedAccount</code>.
	 *
	 * @param updatedAccount
	 *            The updated account. Must already exist, and must have an
	 *            identical AccountGuid.
	 */
	public Account updateAccount(Account updatedAccount) throws ServerException;

	/**
	 * Returns a list of all Accounts.
	 *
	 * @return Array of all {@link Accounts}
	 */
	public Account[] getAllAccounts() throws ServerException;
	
	/**
	 * Returns a list of all Accounts with limited information.
	 * Only for use by the UI API if you don't trust people
	 *
	 * @return Array of all {@link Accounts}
	 */
	public Account[] getAllAccountsForUi() throws ServerException;
	
	/**
	 * Returns a sorted list of all account names.
	 *
	 * @return Sorted array of all account names
	 */
	public String[] getAllAccountNames() throws ServerException;

	/**
	 * Gets Account with name <code>name</code>.
	 *
	 * @param name
	 *            Name of Account
	 * @return Account with name <code>name</code>
	 */
	public Account getAccountByName(String name) throws ServerException;

    /**
     * Returns a primitive long, so a missing account cannot be reported as null. Unlike
     * getAccountByName, it declares no checked exception. Any failure of the permission checks
     * described on this interface can therefore only appear as an unchecked exception.
     */
    public long getAccountIdByName(String accountName);

	/**
	 * Updates the {@link NotificationConfig} for the root account.
	 *
	 * @param newNotificationConfig
	 *            New notification configuration for the root account
	 */
	public NotificationConfig updateNotificationConfig(NotificationConfig newNotificationConfig) throws ServerException;

	/**
	 * Returns the {@link NotificationConfig} for the root account.
	 *
	 * @return {@link NotificationConfig} for the root account
	 */
	public NotificationConfig getNotificationConfig() throws ServerException;

	/**
	 * Returns the {@link NotificationConfig} for the UI use-cases for the root
	 * account.
	 *
	 * @return {@link NotificationConfig} for the root account
	 */
	public NotificationConfig getNotificationConfigForUI() throws ServerException;

	/**
	 * Returns the {@link NotificationConfig} for the scheduled reports service for the root
	 * account.
	 *
	 * @return {@link NotificationConfig} for the root account
	 */
	public NotificationConfig getNotificationConfigForScheduledReports() throws ServerException;

	/**
	 * Checks whether the {@link NotificationConfig} for the root account is valid.
	 *
	 * @return true if the {@link NotificationConfig} for the root account is valid
	 */
	public boolean isNotificationConfigValid() throws ServerException;

	/**
	 * Gets the account currently logged into. There is no <code>accountId</code>
	 * parameter for the method because the account is stored for the current web
	 * request.
	 *
	 * @return The account applicable to the current session.
	 */
	@Deprecated
	public Account getCurrentAccount() throws ServerException;

	/**
	 * Gets the account currently logged into. There is no <code>accountId</code>
	 * parameter for the method because the account is stored for the current web
	 * request.
	 *
	 * @return The account applicable to the current session.
	 */
	@Deprecated
	public Account getCurrentAccountSafe() throws ServerException;

	/**
	 * Get an Account object with important detail attributes based on the current session data.
	 * This session data is inferred from the session context and thread local data.
	 *
	 * @return A fully-formed POJO that is not a proxy.
	 *         The return value is an Account object with important and useful attributes filled.
	 *         The recommended usage of this method is from the UI level facade
	 *         to return the current account.
	 *
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	public Account getCurrentAccountDetails() throws ServerException;

    /**
     * Takes no account id, so like getCurrentAccount it depends on the current session rather than
     * on a value the caller supplies.
     */
    public String getCurrentGlobalAccountName() throws ServerException;

    /**
     * Gets an object containing basic information about the account applicable to the current session.
     *
     * @return The account applicable to the current session.
     */
    public AccountSummary getCurrentAccountSummary() throws ServerException;

    /**
     * Update the access key for the account with given ID.
     * A new, randomly generated access key will be assigned to the account.
     *
     * @param accountId
     *          id of the account whos access key needs to be reset
     *
     * @return
     *              Updated account
     */
    public Account updateAccessKey(long accountId) throws ServerException;

    /**
     * Identifies the account by name, not by id. getDeletedAccountsMatchingName returns an array
     * of similarly named deleted accounts, so one name can correspond to more than one deleted
     * account. Keep that in mind before relying on the name alone.
     */
    public void reenableAccount(String accountName) throws ServerException;

    /**
	 * Gets an object containing some account details: license summary, CDM subscription
	 * @return AccountProfile instance
	 */
	public AccountProfile getCurrentAccountProfile() throws ServerException;

    /**
     * Gets the account profile card of given accountId
     * @return AccountProfile instance
     */
    @AS3CodeGen(exclude = true)
    public AccountProfile getCurrentAccountProfile(long accountId) throws ServerException;

    /**
     * Adds or removes attribute PROP_is_strong_passwords_requred.
     * To be invoked by an administrator.
     */
    public void setStrongPasswordsRequiredForCurrentAccount(boolean isRequired) throws ServerException;

    /**
     * Checks if PROP_is_strong_passwords_requred attribute is set for current account.
     * This is used by UI facade.
     */
    public boolean areStrongPasswordsRequiredForCurrentAccount() throws ServerException;

    /**
     * Returns the type of security provider configured for this account. Default is {@link UserSecurityProvider}.
     */
    public SecurityProviderType getSecurityProviderForAccount(String accountName) throws ServerException;
    /**
     * Returns the type of security provider configured for the current account. Used in UI facade.
     */
    public SecurityProviderType getSecurityProviderType() throws ServerException;

    /**
     * Sets the EUM Account Name for the current account.
     */
    public void setEumAccountName(String eumAccountName) throws ServerException;

    /**
     * Sets the EUM Cloud license key for the current account.  The key will be converted to plain text before storing.
     */
    public void setEUMCloudLicenseKey(String request) throws ServerException;

    /**
     * Gets the {@link Account} including the back-end licensing for the
     * {@link Account} with <code>accountId</code>.
     *
     * @param accountId
     *            id of {@link Account}
     * @return the {@link Account} with the back-end licensing
     */
    public Account getAccountWithAPMLicensingById(long accountId) throws ServerException;

    /**
     * Updates the Account including the back-end licensing.
     *
     * @param updatedAccount
     *            The updated account with the back-end licensing to set
     */
    public Account updateAccountWithAPMLicensing(Account updatedAccount) throws ServerException;

    /**
     * Creates a new {@link Account} with name
     * <code>account.getAccountName()</code> including the back-end licensing.
     * If an Account already exists with the same name, an
     * IllegalOperationException is thrown. Automatically creates an Account
     * Administrator {@link AccountRole} for the created Account, and explicitly assigns
     * the new {@link AccountRole} to <code>accountOwner<code> and to the Account
     * Administrator user.
     *
     * All non-local users and role assignments will be copied from the root
     * account.
     * @param account Account to create
     * @param accountOwner User to make Account owner. Can be null.
     *
     * @return
     */
    public Account createAccountWithAPMLicensing(Account account, User accountOwner) throws ServerException;

    /**
     * @return the the fully qualified object URI
     */
    public String getControllerUrlForCurrentAccount() throws ServerException;

	/**
	 * Takes the owner and the account as separate arguments, so it does not look up the owner from
	 * the account. createAccount describes password rules for an owner without an SSO credential,
	 * and this call sits alongside that account-creation flow.
	 */
	void sendPasswordResetEmailToAccountOwner(User accountOwner, Account account) throws ServerException;

	/**
	 * Enables default-on metadata service(MDS) transaction configuration(i.e. BT configuration)
	 *
	 * @param accountId Id of the account
	 * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	void enableMdsTransactionConfigForNewApps(long accountId) throws ServerException;

	/**
	 * Disables default-on metadata service(MDS) transaction configuration(i.e. BT configuration)
	 *
	 * @param accountId Id of the account
	 * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	void disableMdsTransactionConfigForNewApps(long accountId) throws ServerException;

	/**
	 * Enables default-on metadata service(MDS) backend configuration(i.e. EEC configuration)
	 *
	 * @param accountId Id of the account
	 * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	void enableMdsBackendConfigForNewApps(long accountId) throws ServerException;

	/**
	 * Disables default-on metadata service(MDS) backend configuration(i.e. EEC configuration)
	 *
	 * @param accountId Id of the account
	 * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	void disableMdsBackendConfigForNewApps(long accountId) throws ServerException;

	/**
	 * Enables default-on metadata service(MDS) configuration validation
	 *
	 * @param accountId Id of the account
	 * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	void enableMdsConfigValidationForAccount(long accountId) throws ServerException;

	/**
	 * Disables default-on metadata service(MDS) configuration validation
	 *
	 * @param accountId Id of the account
	 * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
	 */
	void disableMdsConfigValidationForAccount(long accountId) throws ServerException;

     /**
	 * purge status details for an account
	 *
	 * @param accountId Id of the account
     */
    AccountPurgeStatus getPurgeStatus(long accountId) throws ServerException, IOException;

    /**
     * Get a list of accounts with similar name that have been deleted
     * @param accountName
     * @return the list of similarly named deleted accounts.
     */
    Account[] getDeletedAccountsMatchingName(String accountName);

    /**
     * Creates an HTTP request action plan (template) in the account.
     */
    HttpRequestActionPlan createHttpRequestActionPlan(HttpRequestActionPlan httpRequestActionPlan) throws ServerException;

    /**
     * Updates an HTTP request action plan of the account.
     */
    HttpRequestActionPlan updateHttpRequestActionPlan(HttpRequestActionPlan httpRequestActionPlan) throws ServerException;

    /**
     * Deletes the HTTP request action plan with the given id.
     */
    void deleteHttpRequestActionPlan(long httpRequestActionPlanId) throws ServerException;

    /**
     * Returns the HTTP request action plans of the account.
     */
    HttpRequestActionPlan[] getHttpRequestActionPlans() throws ServerException;
}
