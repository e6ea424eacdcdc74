/*
 * Reads, creates, updates, deletes and disables the single SAML authentication configuration that
 * an account may hold, with access checks that differ for system-role callers, the system account,
 * the caller's own account and other accounts. Every write funnels into a private helper that
 * checks account state and a configured controller URL, builds an entity from the DTO, ciphers its
 * key on persist or merge, switches the account's security provider type between SAML and
 * INTERNAL, enqueues an account update event and audits. Each write also registers a listener that
 * adds dual-write journal entries for the config and the account, but only once the transaction
 * completes successfully. Reads decipher the stored key before converting to a DTO; key ciphering
 * happens only while the shared SCS utility reports itself initialized.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ISAMLManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.events.AccountLifecycleEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;
import com.fenvetra.ee.controller.entity.SAMLAuthenticationConfigEntity;
import com.fenvetra.ee.util.scs.SCSDecryptionUtilityManager;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import org.apache.commons.lang.StringUtils;

@Stateless
@Local({ISAMLManager.class, ISAMLManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class SAMLManagerBean extends APersistentObjectPersistorBean<SAMLAuthenticationConfig, SAMLAuthenticationConfigEntity>
        implements ISAMLManagerInternal {

    private static final Logger logger = Logger.getLogger(SAMLManagerBean.class.getName());

    // Used for account lookups by name and id and for resolving the controller URL that create and
    // update require.
    @EJB
    private IAccountManagerInternal accountManagerInternal;

    @Inject
    private MdsDualWriteJournalManager mdsDualWriteJournalManager;

    @Inject
    private AccountDao accountDao;

    @Inject
    private AuditLogService auditLogService;

    // Removes the config row on delete, using this bean's entity manager.
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // Lets tests supply the permissions manager by setting the inherited field directly; every
    // other injected field stays null unless the test sets it.
    @VisibleForTesting
    protected SAMLManagerBean(IPermissionsManagerInternal permissionsManager) {    //added for unit-test
        this.permissionManager = permissionsManager;
    }

    public SAMLManagerBean() {
    }

    // One instance shared by all beans of this class; each cipher or decipher call checks
    // isInitialized first, so an uninitialized utility silently leaves keys unchanged.
    private static final IScsDecryptionUtilityManager scsDecryptionUtilityManager = SCSDecryptionUtilityManager.getInstance();

    // Runs only when the utility is initialized and the key is non-blank; the ciphered form goes
    // into a separate field and the plain key field is left as it was. A GeneralSecurityException
    // becomes a RuntimeException, which stops persistEntity or mergeEntity before the entity
    // manager call.
    private void encipherEncryptionKey(SAMLAuthenticationConfigEntity entity) {
        if (scsDecryptionUtilityManager.isInitialized()) {
            String encryptionKey = entity.getSamlEncryptionKey();
            if (StringUtils.isNotBlank(encryptionKey)) {
                try {
                    String cipheredKey = scsDecryptionUtilityManager.encryptPlainText(encryptionKey);
                    entity.setCipheredSamlEncryptionKey(cipheredKey);
                } catch (GeneralSecurityException e) {
                    throw new RuntimeException("Error in encrypting the encryption key", e);
                }
            }
        }
    }

    // Replaces the entity's key field with its decrypted value, writing onto the entity itself;
    // when the utility is uninitialized or the key is blank, the same value is written back
    // unchanged.
    private void decipherEncryptionKey(SAMLAuthenticationConfigEntity samlAuthenticationConfig) {
        String encryptionKey = samlAuthenticationConfig.getSamlEncryptionKey();
        if (scsDecryptionUtilityManager.isInitialized() && StringUtils.isNotBlank(encryptionKey)) {
            try {
                encryptionKey = scsDecryptionUtilityManager.decryptCipherText(encryptionKey);
            } catch (GeneralSecurityException e) {
                throw new RuntimeException("Error in decrypting the encryption key", e);
            }
        }
        samlAuthenticationConfig.setSamlEncryptionKey(encryptionKey);
    }

    // Only callers in the system role may look up any account's config by name; everyone else gets
    // a PermissionException rather than null.
    @Override
    public SAMLAuthenticationConfig getSAMLAuthenticationConfig(String accountName) throws ServerException {
        //SYSTEM user call
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("User does not have permission to execute this method.");
        }
        return getSAMLAuthConfigInternal(accountName);
    }

    // Returns null for an unknown account, logged only at FINE, whereas
    // getSAMLAuthenticationConfigInternal throws for one; the lookup here passes false and the
    // later one passes true.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @VisibleForTesting
    protected SAMLAuthenticationConfig getSAMLAuthConfigInternal(String accountName) throws ServerException {
        AccountEntity accountEntity = accountManagerInternal.internalGetAccountByName(accountName, false);
        if (accountEntity == null) {
            logger.fine("SAML authentication config requested with invalid account name: " + accountName);
            return null;
        }
        return getSAMLAuthenticationConfigInternal(accountName);
    }

    // Acts on the caller's own account; with the flag false, checkPermission yields a boolean, so
    // a caller without CONFIG_SAML gets null, which looks the same as an account with no config.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SAMLAuthenticationConfig getSAMLAuthenticationConfig() throws ServerException {
        if (!checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_SAML, false)) {
            return null;
        }
        SAMLAuthenticationConfigEntity samlAuthConfig = _getCurrentAccount().getSamlAuthenticationConfig();
        if (samlAuthConfig == null) {
            return null;
        }
        return getDto(samlAuthConfig);
    }

    // Has no permission check and never deciphers the key; the entity builds a summary DTO instead
    // of the full one.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SAMLAuthenticationConfig getSAMLAuthenticationConfigSummary() throws ServerException {
        SAMLAuthenticationConfigEntity samlAuthConfig = _getCurrentAccount().getSamlAuthenticationConfig();
        if (samlAuthConfig == null) {
            return null;
        }
        return samlAuthConfig.toSummaryDTO();
    }

    // Unknown account name throws ObjectNotFoundException; a known account without a config
    // returns null.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SAMLAuthenticationConfig getSAMLAuthenticationConfigInternal(String accountName) throws ServerException {
        AccountEntity account = accountManagerInternal.internalGetAccountByName(accountName, true);
        if (account == null) {
            throw new ObjectNotFoundException(accountName + " not found");
        }
        SAMLAuthenticationConfigEntity samlAuthConfig = account.getSamlAuthenticationConfig();
        if (samlAuthConfig == null) {
            return null;
        }
        return getDto(samlAuthConfig);
    }

    // Creates on the caller's own account after the CONFIG_SAML check, which is made with the flag
    // true and its result not examined.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public SAMLAuthenticationConfig createSAMLAuthenticationConfig(SAMLAuthenticationConfig authenticationConfig) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_SAML, true);
        AccountEntity account = _getCurrentAccount();
        return createSAMLAuthenticationConfigHelper(account, authenticationConfig);
    }

    // Steps in order: reject an account that already has a config, require a controller URL, build
    // the entity, reject a duplicate id, validate default roles, persist, link the merged entity
    // to the account, optionally switch the provider, audit, then register the create journal
    // listener.
    private SAMLAuthenticationConfig createSAMLAuthenticationConfigHelper(AccountEntity account, SAMLAuthenticationConfig authenticationConfig) throws ServerException {
        if (account.getSamlAuthenticationConfig() != null) {
            throw new IllegalOperationException("A SAML authentication config already exists for account [" + account.getName() + "]");
        }
        //checking if controller url is configured
        if (isControllerUrlConfigured(account)) {
            EntityManager entityManager = getEntityManager();
            SAMLAuthenticationConfigEntity entity = new SAMLAuthenticationConfigEntity();
            entity.fromDTO(authenticationConfig, entityManager);

            // A DTO that carries an id already stored is rejected; a null id skips the lookup and
            // gets a new identity on persist.
            if (entity.getId() != null && entityManager.find(entity.getClass(), entity.getId()) != null)
                throw new ObjectAlreadyExistsException("SAML authentication config id:" + entity.getId() + " already exists");
            // Validated before persisting, so a bad role id aborts without writing anything.
            validateAccountRoles(authenticationConfig.getDefaultAccountRoleIds(), account);

            // Persist comes first so the entity has its identity before
            // postPersistUpdateSamlGroupToAccountRoleMapping runs; the merged instance returned
            // afterwards is the one linked to the account.
            persistEntity(entityManager, entity);
            entity.postPersistUpdateSamlGroupToAccountRoleMapping();
            entity = entityManager.merge(entity);
            account.setSamlAuthenticationConfig(entity);
            // A config created disabled leaves the account's provider type as it was and enqueues
            // no event.
            if (authenticationConfig.isEnabled()) {
                account.setSecurityProviderType(SecurityProviderType.SAML);

                eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, account.getId(), account.getName(), false));
            }
            // The audit session is attached before auditing, so the audit entry is recorded
            // against this account.
            auditLogService.attachAuditSession(account);
            account.audit(AuditAction.SAML_AUTHENTICATION_CONFIG_CREATED);

            // The listener snapshots DTOs now; journal entries are written only after a successful
            // commit.
            registerCreateMdsSamlConfigEntityTransactionListener(entity, account);
            return entity.toDTO();
        } else {
            // Without a controller URL nothing is built or persisted; the failure is logged at
            // INFO and surfaced as IllegalOperationException.
            String error = "Controller URL does not exist for account or in domain.xml";
            logger.log(Level.INFO, "ID000076 Failed to create SAMLConfig." + error);
            throw new IllegalOperationException(error);
        }
    }

    // A null, empty or whitespace-only URL counts as not configured.
    private boolean isControllerUrlConfigured(AccountEntity accountEntity) throws ServerException {
        String controllerURL = accountManagerInternal.getControllerUrlForAccount(accountEntity.getName());
        return StringUtils.isNotBlank(controllerURL);
    }

    // Scope rule: a null name throws ObjectNotFoundException; the call proceeds only if the
    // current account is the system account or has exactly this name, so a caller in account
    // "acme" may target "acme" but "beta" throws PermissionException. The permission check runs
    // only after this scope check.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public SAMLAuthenticationConfig createSAMLAuthenticationConfig(String accountName, SAMLAuthenticationConfig authenticationConfig) throws ServerException {
        if (accountName == null) {
            throw new ObjectNotFoundException("Expected non-null account-name");
        }

        AccountEntity currentAccount = _getCurrentAccount();
        if (currentAccount.isSystemAccount() || accountName.equals(currentAccount.getName())) {
            checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_SAML, true);
            AccountEntity account = accountManagerInternal.internalGetAccountByName(accountName, true);
            if (account == null) {
                throw new ObjectNotFoundException(accountName + " not found");
            }
            return createSAMLAuthenticationConfigHelper(account, authenticationConfig);
        } else {
            throw new PermissionException("Current user is not authorized to access account :" + accountName);
        }
    }

    // Role ids with no stored role are skipped; only an existing role not assigned to this account
    // fails, so an empty array always passes. The array must be non-null, since the for-each would
    // throw NullPointerException.
    private void validateAccountRoles(long[] accountRoleIds, AccountEntity account) throws ServerException {
        EntityManager entityManager = getEntityManager();
        for (Long accountRoleId : accountRoleIds) {
            AccountRoleEntity accountRole = entityManager.find(AccountRoleEntity.class, accountRoleId);
            if (accountRole != null && !accountRole.isAssignedToAccount(account)) {
                throw new IllegalObjectStateException("invalid role id:" + accountRoleId);
            }
        }
    }

    // Updates the config of the caller's own account after the CONFIG_SAML check.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public SAMLAuthenticationConfig updateSAMLAuthenticationConfig(SAMLAuthenticationConfig authenticationConfig) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_SAML, true);
        AccountEntity account = _getCurrentAccount();
        return updateSAMLAuthenticationConfigHelper(account, authenticationConfig);
    }

    // Requires an existing config; the DTO is turned into a fresh entity that must be equal to the
    // stored one, otherwise IllegalObjectStateException, so a DTO describing another config cannot
    // overwrite this account's. The merged entity, with its key ciphered, replaces the account's
    // reference.
    private SAMLAuthenticationConfig updateSAMLAuthenticationConfigHelper(AccountEntity account, SAMLAuthenticationConfig authenticationConfig) throws ServerException {
        SAMLAuthenticationConfigEntity existingEntity = account.getSamlAuthenticationConfig();
        if (existingEntity == null) {
            throw new ObjectNotFoundException("SAML authentication config [id=" + authenticationConfig.getId() + "] does not exist.");
        }
        //checking if controller url is configured
        if (isControllerUrlConfigured(account)) {
            EntityManager entityManager = getEntityManager();
            SAMLAuthenticationConfigEntity entity = new SAMLAuthenticationConfigEntity();
            entity.fromDTO(authenticationConfig, entityManager);

            if (!existingEntity.equals(entity))
                throw new IllegalObjectStateException("Invalid SAML authentication config id: " + authenticationConfig.getId());
            validateAccountRoles(authenticationConfig.getDefaultAccountRoleIds(), account);

            entity = mergeEntity(entityManager, entity);
            account.setSamlAuthenticationConfig(entity);
            // Enabling selects SAML; disabling reverts to INTERNAL only if SAML is currently
            // selected, so a different provider type is kept.
            if (authenticationConfig.isEnabled()) {
                account.setSecurityProviderType(SecurityProviderType.SAML);
            } else {
                if (account.getSecurityProviderType() == SecurityProviderType.SAML) {
                    account.setSecurityProviderType(SecurityProviderType.INTERNAL);
                }
            }
            // Unlike create, the update event is enqueued whether or not the config is enabled.
            eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, account.getId(), account.getName(), false));
            auditLogService.attachAuditSession(account);
            account.audit(AuditAction.SAML_AUTHENTICATION_CONFIG_UPDATED);
            registerUpdateMdsSamlEntityTransactionListener(entity, account);
            return entity.toDTO();
        } else {
            String error = "Controller URL does not exist for account or in domain.xml";
            logger.log(Level.INFO, "ID000076 Failed to update SAMLConfig." + error);
            throw new IllegalOperationException(error);
        }
    }

    // Same scope rule as the named create: system account or matching name, otherwise
    // PermissionException.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public SAMLAuthenticationConfig updateSAMLAuthenticationConfig(String accountName, SAMLAuthenticationConfig authenticationConfig) throws ServerException {
        if (accountName == null) {
            throw new ObjectNotFoundException("Expected non-null account-name");
        }
        AccountEntity currentAccount = _getCurrentAccount();
        if (currentAccount.isSystemAccount() || accountName.equals(currentAccount.getName())) {
            checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_SAML, true);

            AccountEntity account = accountManagerInternal.internalGetAccountByName(accountName, true);
            if (account == null) {
                throw new ObjectNotFoundException(accountName + " not found");
            }
            return updateSAMLAuthenticationConfigHelper(account, authenticationConfig);
        } else {
            throw new PermissionException("Current user is not authorized to access account :" + accountName);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteSAMLAuthenticationConfig() throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_SAML, true);
        AccountEntity account = _getCurrentAccount();
        deleteSAMLAuthenticationConfigHelper(account);
    }

    // Same null-name and scope rules as the named create and update, then the shared delete
    // helper.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteSAMLAuthenticationConfig(String accountName) throws ServerException {
        if (accountName == null) {
            throw new ObjectNotFoundException("Expected non-null account-name");
        }
        AccountEntity currentAccount = _getCurrentAccount();
        if (currentAccount.isSystemAccount() || accountName.equals(currentAccount.getName())) {
            checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_SAML, true);
            AccountEntity account = accountManagerInternal.internalGetAccountByName(accountName, true);
            if (account == null) {
                throw new ObjectNotFoundException(accountName + " not found");
            }
            deleteSAMLAuthenticationConfigHelper(account);
        } else {
            throw new PermissionException("Current user is not authorized to access account :" + accountName);
        }
    }

    // Fails with ObjectNotFoundException when there is nothing to delete; the provider type is
    // reset and an event enqueued only when SAML was selected.
    private void deleteSAMLAuthenticationConfigHelper(AccountEntity account) throws ServerException {
        SAMLAuthenticationConfigEntity existingEntity = account.getSamlAuthenticationConfig();
        if (existingEntity == null) {
            throw new ObjectNotFoundException("SAML authentication config does not exist for account [" + account.getName() + "]");
        }
        // The DTO is taken before the row is removed so the delete journal, written after commit,
        // still has the config's data.
        SAMLAuthenticationConfig configDto = existingEntity.toDTO();
        // The account's reference is cleared before the delete so the account is not left pointing
        // at the removed entity.
        account.setSamlAuthenticationConfig(null);
        deleteEntitiesHelper.deleteEntities(SAMLAuthenticationConfigEntity.class, Collections.singletonList(existingEntity.getId()), getEntityManager());
        if (account.getSecurityProviderType() == SecurityProviderType.SAML) {
            account.setSecurityProviderType(SecurityProviderType.INTERNAL);
            eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, account.getId(), account.getName(), false));
        }
        registerDeleteMdsSamlEntityTransactionListener(configDto, account);
        auditLogService.attachAuditSession(account);
        account.audit(AuditAction.SAML_AUTHENTICATION_CONFIG_DELETED);
    }

    // System-role callers skip all checks; others need CONFIG_SAML, checked as a boolean, and must
    // target their own account unless it is the system account. For a caller whose account id is
    // 7, an accountId of 9 throws PermissionException.
    @Override
    public void disableSAMLAuthenticationForAccount(long accountId) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            // we need to check config SAML permission
            if (!checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_SAML, false)) {
                throw new PermissionException("User does not have permission to execute this method.");
            }
            AccountEntity currentAccount = _getCurrentAccount();
            if (!currentAccount.isSystemAccount() && !Long.valueOf(accountId).equals(currentAccount.getId())) {
                throw new PermissionException("Current user is not authorized to access account id:" + accountId);
            }
        }
        disableSAMLAuthenticationForAccountInternal(accountId);
    }

    // An absent account or one with no config does nothing here, whereas the delete helper would
    // throw for a missing config.
    @Override
    public void handleAccountDelete(long accountId) throws ServerException {
        Optional<AccountEntity> accountEntity = accountDao.getAccountByIdPurgedAndDeletedOnly(accountId);
        if (accountEntity.isPresent() && accountEntity.get().getSamlAuthenticationConfig() != null) {
            deleteSAMLAuthenticationConfigHelper(accountEntity.get());
        }
    }

    // Account must exist and hold a config, otherwise an exception is thrown; the change happens
    // only while SAML is selected, so a second call is a silent no-op. The config's own stored
    // fields are left unchanged; only the account's provider type flips to INTERNAL, with audit,
    // event and update journal.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    protected void disableSAMLAuthenticationForAccountInternal(long accountId) throws ServerException {
        AccountEntity account = accountManagerInternal.internalGetAccountById(accountId, true);
        if (account == null) {
            throw new ObjectNotFoundException("Account with id:" + accountId + " does not exist");
        }
        SAMLAuthenticationConfigEntity existingEntity = account.getSamlAuthenticationConfig();
        if (existingEntity == null) {
            throw new IllegalObjectStateException("SAML authentication config does not exist for account [" + account.getName() + "]");
        }

        if (account.getSecurityProviderType() == SecurityProviderType.SAML) {
            account.setSecurityProviderType(SecurityProviderType.INTERNAL);
            account.audit(AuditAction.SAML_AUTHENTICATION_CONFIG_UPDATED);
            eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.UPDATE, account.getId(), account.getName(), false));
            registerUpdateMdsSamlEntityTransactionListener(existingEntity, account);
        }
    }

    // DTOs are built inside the transaction and captured by the listener, which after a successful
    // commit adds a CREATE journal for the config and then an UPDATE journal for the account. Any
    // exception while building or registering is logged at WARNING and swallowed, so the SAML
    // change still commits without journal entries; exceptions raised later inside the listener
    // are outside this try.
    private void registerCreateMdsSamlConfigEntityTransactionListener(SAMLAuthenticationConfigEntity samlConfigurationEntity, AccountEntity accountEntity) {
        try {
            SAMLAuthenticationConfig dto = samlConfigurationEntity.toDTO();
            Account account = accountEntity.toDTO();

            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), account.getKey(), EntityType.SAML_CONFIGURATION, dto.getId(), JournalOperationType.CREATE, dto);
                    mdsDualWriteJournalManager.addJournal(journal);
                    MdsDualWriteJournal accountUpdateJournal = new MdsDualWriteJournal(account.getVersion(), account.getKey(), EntityType.ACCOUNT, account.getId(), JournalOperationType.UPDATE, account);
                    mdsDualWriteJournalManager.addJournal(accountUpdateJournal);
                }
            });
        } catch (Exception e) {
            // Do not throw error. Just log it.
            logger.log(Level.WARNING, "Error during Dual Write of Create SAML config " + e);
        }
    }

    // Same pattern as the create listener, but the config journal uses UPDATE; also used by the
    // disable path.
    private void registerUpdateMdsSamlEntityTransactionListener(SAMLAuthenticationConfigEntity samlConfigurationEntity, AccountEntity accountEntity) {
        try {
            SAMLAuthenticationConfig dto = samlConfigurationEntity.toDTO();
            Account account = accountEntity.toDTO();
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), account.getKey(), EntityType.SAML_CONFIGURATION, dto.getId(), JournalOperationType.UPDATE, dto);
                    mdsDualWriteJournalManager.addJournal(journal);
                    MdsDualWriteJournal accountUpdateJournal = new MdsDualWriteJournal(account.getVersion(), account.getKey(), EntityType.ACCOUNT, account.getId(), JournalOperationType.UPDATE, account);
                    mdsDualWriteJournalManager.addJournal(accountUpdateJournal);
                }
            });
        } catch (Exception e) {
            // Do not throw error. Just log it.
            logger.log(Level.WARNING, "Error during Dual Write of Update SAML config " + e);
        }
    }

    // Takes the DTO snapshot from the caller because the entity is already deleted; the config
    // journal uses DELETE, followed by an account UPDATE journal.
    private void registerDeleteMdsSamlEntityTransactionListener(SAMLAuthenticationConfig samlConfigurationDto, AccountEntity accountEntity) {
        try {
            Account account = accountEntity.toDTO();
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    MdsDualWriteJournal journal = new MdsDualWriteJournal(samlConfigurationDto.getVersion(), account.getKey(), EntityType.SAML_CONFIGURATION, samlConfigurationDto.getId(), JournalOperationType.DELETE, samlConfigurationDto);
                    mdsDualWriteJournalManager.addJournal(journal);
                    MdsDualWriteJournal accountUpdateJournal = new MdsDualWriteJournal(account.getVersion(), account.getKey(), EntityType.ACCOUNT, account.getId(), JournalOperationType.UPDATE, account);
                    mdsDualWriteJournalManager.addJournal(accountUpdateJournal);
                }
            });
        } catch (Exception e) {
            // Do not throw error. Just log it.
            logger.log(Level.WARNING, "Error during Dual Write of Delete SAML config " + e);
        }
    }

    // Deciphering writes the plain key onto the entity before converting it, so the returned DTO
    // carries the deciphered value.
    private SAMLAuthenticationConfig getDto(SAMLAuthenticationConfigEntity entity) {
        decipherEncryptionKey(entity);
        return entity.toDTO();
    }

    // Ciphers the key first so the persisted row includes the ciphered field.
    private void persistEntity(EntityManager entityManager, SAMLAuthenticationConfigEntity entity) {
        encipherEncryptionKey(entity);
        entityManager.persist(entity);
    }

    // Returns the managed copy from merge; callers must use that instance, as the update helper
    // does, rather than the argument.
    private SAMLAuthenticationConfigEntity mergeEntity(EntityManager entityManager, SAMLAuthenticationConfigEntity entity) {
        encipherEncryptionKey(entity);
        return entityManager.merge(entity);
    }
}
