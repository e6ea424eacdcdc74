/*
 * Local EJB view of account management for in-server callers, widening the public IAccountManager
 * with lookups that return entities and protobuf messages alongside DTOs. Lookups by global
 * account name, and by global or EUM account name, each come as a trio returning Account,
 * AccountProto.Account and AccountEntity. Some entity getters take an includeDeleted flag so
 * callers can also reach deleted accounts. Other members cover account id listings, purge
 * bookkeeping, controller URL updates, per-account properties and notification settings.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.api.dto.AccountProfile;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IAccountManagerInternal extends IAccountManager {

    /**
     * Account name constant "system", implicitly public static final as an interface field.
     */
    String ACCOUNT_NAME_SYSTEM = "system";

    AccountEntity internalGetAccountByName(String accountName, boolean includeDeleted) throws ServerException;

    AccountEntity internalGetAccountById(long accountId, boolean includeDeleted) throws ServerException;

    AccountEntity internalGetAccountDeletedById(long accountId, boolean includeDeleted) throws ServerException;

    List<AccountEntity> getAllAccountEntitiesInternal() throws ServerException;

    List<Long> getAllAccountsEligibleForPurge();

    List<Long> getAllActiveAccountIds() throws ServerException;

    List<Long> getAllAccountIds() throws ServerException;

    List<AccountEntity> getAccountEntitiesInternal(int pageSize) throws ServerException;

    Collection<AccountProto.Account> getAllAccountProtos() throws ServerException;

    Collection<AccountProto.Account> getAllActiveAccounts() throws ServerException;

    NotificationConfig updateNotificationConfig(String adminEmailsString, NotificationConfig notificationConfig) throws ServerException;

    NotificationConfig getNotificationConfig(String adminEmailsString) throws ServerException;

    AccountProfile getAccountProfile(long accountId, long timestamp) throws ServerException;

    /**
     * Stores the purge error text together with the retry count and a flag for skipping further
     * retries, and declares no checked exception.
     */
    void setPurgeErrorMessage(long accountId, String errorMessage, int noOfRetries, boolean skipRetry);

    /**
     * Reports the outcome as an EnumDeleteAccountReturnStatus value, leaving ServerException for
     * failures.
     */
    EnumDeleteAccountReturnStatus deleteAccountInternal(long accountId, boolean resetDatastore) throws ServerException;

    Account updateAccountInternal(Account account) throws ServerException;

    Account getAccountByNameInternal(String accountName) throws ServerException;

    /**
     * Overload whose boolean selects lookup by global account name instead of plain account name.
     */
    Account getAccountByNameInternal(String accountName, boolean useGlobalAccountName) throws ServerException;

    Account getAccountByGlobalAccountNameInternal(String globalAccountName);

    AccountProto.Account getAccountProtoByGlobalAccountNameInternal(String globalAccountName);

    AccountEntity getAccountEntityByGlobalAccountNameInternal(String globalAccountName);

    Account getAccountByGlobalAccountNameOrEUMAccountNameInternal(String globalAccountName);

    AccountProto.Account getAccountProtoByGlobalAccountNameOrEUMAccountNameInternal(String globalAccountName);

    AccountEntity getAccountEntityByGlobalAccountNameOrEUMAccountNameInternal(String globalAccountName);

    /**
     * Declares only ObjectNotFoundException among checked exceptions, unlike most lookups here.
     */
    long getAccountIdByKey(String accountAccessKey) throws ObjectNotFoundException;

    AccountEntity updateControllerURL(final String globalAccountName, final String controllerUrl) throws ServerException;

    Account updateControllerURLWithRetry(String globalAccountName, String controllerUrl) throws ServerException;

    String getControllerUrlForAccount(final String globalAccountName) throws ServerException;

    /**
     * Returns entity of current logged in account.
     * @throws UnauthorizedAccessException if not logged in
     */
    AccountEntity getCurrentAccountEntity() throws UnauthorizedAccessException;

    AccountKeysInfo getCurrentAccountKeysInfo() throws ServerException;

    Account getAccountByIdInternal(long accountId) throws ServerException;

    AccountProto.Account getAccountProtoByIdInternal(long accountId) throws ServerException;

    boolean upgradeEncryptionScheme(String key) throws ServerException;

    String getProperty(long accountId, String propertyName) throws ServerException;

    String putProperty(long accountId, String propertyName, String propertyVal) throws ServerException;

    String removeProperty(long accountId, String propertyName) throws ServerException;

    void updateAccountWithSecurityProviderType(long accountId, SecurityProviderType securityProviderType) throws ServerException;

    /**
     * Absence is modelled with java.util.Optional here instead of a checked exception.
     */
    Optional<String> getEncryptionSchemeByAccountName(String key);

    /**
     * The fully qualified Account is the same DTO type imported above.
     */
    Optional<com.fenvetra.ee.controller.api.dto.Account> getByAccountKey(String impId);

    void purgeAccountWithRetry(long accountId);

    /**
     * Declared to throw any Exception, so callers must catch broadly; the two ints carry the retry
     * count and the current attempt.
     */
    void purgeAccountInternal(AccountEntity accountToDelete, int retryCount, int currRetry) throws Exception;

    AccountProto.Account getCurrentAccountProto() throws UnauthorizedAccessException;

    /**
     * A missing account is again modelled with Optional, and the id listing below comes back as a
     * Set, so it has no duplicates.
     */
    Optional<AccountProto.Account> getAccountByNodeIdDeletedAndPurgeOnly(long nodeId);
    Set<Long> getAccountIdsMarkedForPurgeWithoutError();
}
