/*
 * Manages the single LDAP configuration attached to an account. Create, update and delete act on
 * the caller's current account after a CONFIG_LDAP permission check. They keep the account's
 * security provider type in step with the configuration's enabled flag and write an audit entry,
 * and create and update also rebuild the LDAP groups cache. Each of these three then registers a
 * transaction listener whose completion hook adds two MdsDualWriteJournal entries, one for the
 * configuration and one for the account. Reads return DTOs or null, and upgradeEncryptionScheme
 * re-merges and flushes each configuration whose scheme is not "scs".
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.platform.ContainerBean;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ILDAPConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.LDAPConfigurationEntity;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.interceptor.Interceptors;
import javax.persistence.Query;

import static com.fenvetra.ee.controller.api.constants.EntityType.ACCOUNT;
import static javax.ejb.TransactionAttributeType.REQUIRED;

@Stateless
@Local({ILDAPConfigurationManager.class, ILDAPConfigurationManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class LDAPConfigurationManagerBean extends AControllerSessionBean implements ILDAPConfigurationManagerInternal {
    private static final Logger logger = Logger.getLogger(LDAPConfigurationManagerBean.class.getName());
    // JPQL for each configuration not on the "scs" scheme. The explicit "is null" branch is needed
    // because a <> comparison against a NULL column is never true in SQL, so rows with no scheme
    // would otherwise be left out.
    private static final String FIND_ALL_LDAP_CONFIGS_NOT_USING_SCS = "select e from LDAPConfigurationEntity e where " +
            "e.encryptionScheme <> " + ":encryptionScheme or e.encryptionScheme is null";

    @EJB private IAccountManagerInternal accountManagerInternal;
    @EJB private ILDAPConnectorInternal ldapConnector;

    @Inject
    private MdsDualWriteJournalManager mdsDualWriteJournalManager;
    @Inject private AuditLogService auditLogService;
    @Inject private IIdentityManager identityManager;

    @Override
    @TransactionAttribute(REQUIRED)
    public LDAPConfiguration createLDAPConfiguration(LDAPConfiguration configuration) throws ServerException {
        // Permission is checked first, ahead of the null check, in the same form used by update
        // and delete.
        checkPermission(new EntityDefinition(ACCOUNT), PermissionAction.CONFIG_LDAP, true);
        if (null == configuration) {
            throw new IllegalObjectStateException("createLDAPConfiguration: LDAP Configuration is null");
        }
        AccountEntity account = _getCurrentAccount();
        // An account holds at most one configuration, so a second create is rejected rather than
        // replacing the existing one.
        if (null != account.getLdapConfiguration()) {
            throw new ObjectAlreadyExistsException("createLDAPConfiguration: LDAP Configuration already exists");
        }
        LDAPConfigurationEntity entity = new LDAPConfigurationEntity();
        entity.fromDTO(configuration, getEntityManager());
        // fromDTO may carry an id over from the DTO. When it does and a row with that id already
        // exists, the create is rejected before persist. A null id skips the lookup entirely.
        if (entity.getId() != null) {
            if (getEntityManager().find(entity.getClass(), entity.getId()) != null) {
                throw new ObjectAlreadyExistsException("LDAP config id:" + entity.getId() + " already exists");
            }
        }
        getEntityManager().persist(entity);
        // Linked only after persist, so the account references a managed entity.
        account.setLdapConfiguration(entity);
        // Only an enabled configuration switches the account to LDAP. A disabled one leaves the
        // provider type as it was, so an INTERNAL account stays INTERNAL.
        if (configuration.isEnabled()) {
            accountManagerInternal.updateAccountWithSecurityProviderType(account.getId(), SecurityProviderType.LDAP);
        }
        // attachAuditSession comes before account.audit, the same order used in update and delete.
        auditLogService.attachAuditSession(account);
        account.audit(AuditAction.LDAP_CONFIG_CREATED);
        // Runs after the account link is set, so the rebuild for this account id happens with the
        // new configuration already attached.
        ldapConnector.rebuildGroupsCache(account.getId());
        logger.info("LDAP Configuration [" + configuration.getName() + "] has been created by user [" +
                ContainerBean.getCallerPrincipalName(context) + "].");
        // Journal writing is deferred to a transaction listener. Errors while registering it are
        // logged, not thrown, so they do not abort the create.
        registerCreateMdsLdapConfigEntityTransactionListener(entity, account);
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(REQUIRED)
    public void deleteLDAPConfiguration() throws ServerException {
        checkPermission(new EntityDefinition(ACCOUNT), PermissionAction.CONFIG_LDAP, true);
        AccountEntity account = _getCurrentAccount();
        LDAPConfigurationEntity configurationEntity = account.getLdapConfiguration();
        if (null == configurationEntity) {
            throw new ObjectNotFoundException("LDAP Configuration not existing for current account");
        }
        // Keep a DTO copy for the journal written after the entity is removed
        LDAPConfiguration configurationDto = configurationEntity.toDTO();
        // The account is unlinked before the entity is removed, so it never points at a removed
        // entity.
        account.setLdapConfiguration(null);
        // Only an account currently on LDAP falls back to INTERNAL; any other provider type is
        // left alone.
        if (account.getSecurityProviderType() == SecurityProviderType.LDAP) {
            accountManagerInternal.updateAccountWithSecurityProviderType(account.getId(),
                    SecurityProviderType.INTERNAL);
        }
        getEntityManager().remove(configurationEntity);
        // Registered with the DTO copy made above rather than the removed entity. The account DTO
        // is built at registration, after the unlink.
        registerDeleteMdsLdapEntityTransactionListener(configurationDto, account);
        auditLogService.attachAuditSession(account);
        account.audit(AuditAction.LDAP_CONFIG_DELETED);
        // The user name comes from identityManager here, while create and update log the container
        // caller principal.
        logger.info("LDAP Configuration associated with current account [" + account.getName() + "] has been deleted " +
                "by user [" + identityManager.getCurrentIdentityProto().getName() + "].");
    }

    @Override
    @TransactionAttribute(REQUIRED)
    public LDAPConfiguration updateLDAPConfiguration(LDAPConfiguration configuration) throws IllegalStateException,
            ServerException {
        checkPermission(new EntityDefinition(ACCOUNT), PermissionAction.CONFIG_LDAP, true);
        // Only an existing configuration can be updated; a first configuration has to go through
        // create.
        LDAPConfigurationEntity existingEntity = _getCurrentAccount().getLdapConfiguration();
        if (null == existingEntity) {
            throw new ObjectNotFoundException("LDAP Configuration not existing for current account");
        }
        // A fresh entity is built from the DTO and compared with the stored one through
        // LDAPConfigurationEntity.equals. If they are not equal, the update is refused, and the
        // message names the incoming id.
        LDAPConfigurationEntity entity = new LDAPConfigurationEntity();
        entity.fromDTO(configuration, getEntityManager());
        if (!existingEntity.equals(entity)) {
            throw new IllegalObjectStateException("Invalid LDAP  config id: " + entity.getId());
        }
        // merge returns the managed instance. Reassigning it matters because the journal listener
        // and the returned DTO read that instance, not the detached copy built above.
        entity = getEntityManager().merge(entity);
        AccountEntity account = _getCurrentAccount();
        // Provider rule, traced: enabled sets LDAP. Disabled while the account is on LDAP sets
        // INTERNAL. Disabled while on any other type changes nothing.
        if (configuration.isEnabled()) {
            accountManagerInternal.updateAccountWithSecurityProviderType(account.getId(), SecurityProviderType.LDAP);
        } else if (account.getSecurityProviderType() == SecurityProviderType.LDAP) {
            accountManagerInternal.updateAccountWithSecurityProviderType(account.getId(), SecurityProviderType.INTERNAL);
        }
        auditLogService.attachAuditSession(account);
        account.audit(AuditAction.LDAP_CONFIG_UPDATED);
        // rebuild the LDAP groups cache since the LDAP configuration has been updated
        ldapConnector.rebuildGroupsCache(account.getId());
        registerUpdateMdsLdapEntityTransactionListener(entity, account);
        logger.info("LDAP Configuration [" + configuration.getName() + "] has been updated by user [" +
                ContainerBean.getCallerPrincipalName(context) + "].");
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(REQUIRED)
    public LDAPConfiguration getLDAPConfiguration() throws ServerException {
        // With the flag false, the boolean result decides the outcome. A caller without
        // CONFIG_LDAP gets null, exactly like an account that has no configuration.
        if (!checkPermission(new EntityDefinition(ACCOUNT), PermissionAction.CONFIG_LDAP, false)) {
            return null;
        }
        LDAPConfigurationEntity configurationEntity = getConfigForCurrentAccount();
        if (null == configurationEntity) {
            return null;
        }
        return configurationEntity.toDTO();
    }

    @Override
    @TransactionAttribute(REQUIRED)
    public LDAPConfiguration getLDAPConfigurationForAccount(String accountName) throws ServerException {
        // Unlike getLDAPConfiguration, neither overload that takes an account checks permissions.
        LDAPConfigurationEntity configurationEntity = _getAccountByName(accountName).getLdapConfiguration();
        if (null == configurationEntity) {
            return null;
        }
        return configurationEntity.toDTO();
    }

    @Override
    @TransactionAttribute(REQUIRED)
    public LDAPConfiguration getLDAPConfigurationForAccount(Long accountId) throws ServerException {
        // An unknown account id is an error, while a known account without a configuration returns
        // null.
        AccountEntity account = getEntityManager().find(AccountEntity.class, accountId);
        if (null == account) {
            throw new IllegalObjectStateException("Invalid account id " + accountId);
        }
        if (null == account.getLdapConfiguration()) return null;
        return account.getLdapConfiguration().toDTO();
    }

    // used internally to get the LDAP configuration of the current account
    private LDAPConfigurationEntity getConfigForCurrentAccount() throws ServerException {
        return _getCurrentAccount().getLdapConfiguration();
    }

    @Override
    @TransactionAttribute(REQUIRED)
    public boolean upgradeEncryptionScheme(String newEncryptionScheme) throws ServerException {
        // Starts true and turns false only on a failed merge or flush, so an empty result list
        // returns true.
        boolean upgradeSuccessful = true;

        Query query = getEntityManager().createQuery(FIND_ALL_LDAP_CONFIGS_NOT_USING_SCS);
        query.setParameter("encryptionScheme", "scs");
        List<LDAPConfigurationEntity> ldapConfigsList = query.getResultList();

        logger.info("Upgrading All LDAP Configs to new encryption scheme: " + newEncryptionScheme + " No of Old " +
                "LDAP Configs found: " + ldapConfigsList.size());
        // Records whether at least one merge succeeded; the flush below is skipped when none did.
        boolean merge = false;
        for(LDAPConfigurationEntity ldapConfigurationEntity : ldapConfigsList) {
            // The password itself is not logged, only a placeholder text.
            logger.info("Found LDAPConfigurationEntity with Id: " + ldapConfigurationEntity.getId() + " LDAP " +
                    "Password: <ENCRYPTED - check DB>" + " EncrAyptionSchme: " +
                    ldapConfigurationEntity.getEncryptionScheme());
            // A failing merge is logged, and the loop carries on with the next configuration
            // instead of aborting.
            try {
                getEntityManager().merge(ldapConfigurationEntity);
                merge = true;
            } catch (RuntimeException runtimeException) {
                upgradeSuccessful = false;
                logger.log(Level.WARNING, "Failed to upgrade LDAPConfigurationEntity with new EncryptionScheme " +
                        newEncryptionScheme, runtimeException);
            }
        }
        // Flush the merged changes to the DB
        if(merge) {
                try {
                // flush pushes the pending merges to the database inside this call, so a write
                // failure is caught and reported here rather than surfacing later at commit.
                getEntityManager().flush();
            } catch (RuntimeException runtimeException) {
                upgradeSuccessful = false;
                logger.log(Level.WARNING, "Failed to flush() upgrade operation for LDAPConfigurationEntity with new " +
                        "EncryptionScheme " + newEncryptionScheme, runtimeException);
            }
        }
        return upgradeSuccessful;
    }

    // Both DTOs are built now, at registration, so the listener writes the state as of this point,
    // and a toDTO failure is only logged. The try does not cover the callback body, which runs
    // later.
    private void registerCreateMdsLdapConfigEntityTransactionListener(final LDAPConfigurationEntity ldapConfigurationEntity,
                                                                            final AccountEntity accountEntity) {
        try {
            final LDAPConfiguration dto = ldapConfigurationEntity.toDTO();
            final Account account = accountEntity.toDTO();
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    // Two journals in fixed order: the configuration CREATE, then an ACCOUNT
                    // UPDATE, since the account's configuration link changed in the same
                    // transaction.
                    MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), account.getKey(),
                            EntityType.LDAP_CONFIGURATION,
                            dto.getId(), JournalOperationType.CREATE, dto);
                    mdsDualWriteJournalManager.addJournal(journal);
                    MdsDualWriteJournal accountUpdateJournal = new MdsDualWriteJournal(account.getVersion(),
                            account.getKey(),
                            EntityType.ACCOUNT, account.getId(), JournalOperationType.UPDATE, account);
                    mdsDualWriteJournalManager.addJournal(accountUpdateJournal);
                }
            });
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error during Dual Write of Create LDAP config " + e);
        }
    }

    // Same shape as the create listener, but the configuration entry is journaled as UPDATE.
    private void registerUpdateMdsLdapEntityTransactionListener(final LDAPConfigurationEntity ldapConfigurationEntity,
                                                                        final AccountEntity accountEntity) {
        try {
            final LDAPConfiguration dto = ldapConfigurationEntity.toDTO();
            final Account account = accountEntity.toDTO();
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    MdsDualWriteJournal journal = new MdsDualWriteJournal(dto.getVersion(), account.getKey(),
                            EntityType.LDAP_CONFIGURATION,
                            dto.getId(), JournalOperationType.UPDATE, dto);
                    mdsDualWriteJournalManager.addJournal(journal);
                    MdsDualWriteJournal accountUpdateJournal = new MdsDualWriteJournal(account.getVersion(),
                            account.getKey(),
                            EntityType.ACCOUNT, account.getId(), JournalOperationType.UPDATE, account);
                    mdsDualWriteJournalManager.addJournal(accountUpdateJournal);
                }
            });
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error during Dual Write of Update LDAP config " + e);
        }
    }

    // Takes a DTO rather than the entity because the entity has already been removed. The
    // configuration journal carries DELETE, while the account journal still carries UPDATE.
    private void registerDeleteMdsLdapEntityTransactionListener(final LDAPConfiguration ldapConfigurationDto,
                                                                        final AccountEntity accountEntity) {
        try {
            final Account account = accountEntity.toDTO();
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    MdsDualWriteJournal journal = new MdsDualWriteJournal(ldapConfigurationDto.getVersion(),
                            account.getKey(),
                            EntityType.LDAP_CONFIGURATION, ldapConfigurationDto.getId(), JournalOperationType.DELETE,
                            ldapConfigurationDto);
                    mdsDualWriteJournalManager.addJournal(journal);
                    MdsDualWriteJournal accountUpdateJournal = new MdsDualWriteJournal(account.getVersion(),
                            account.getKey(),
                            EntityType.ACCOUNT, account.getId(), JournalOperationType.UPDATE, account);
                    mdsDualWriteJournalManager.addJournal(accountUpdateJournal);
                }
            });
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error during Dual Write of Delete LDAP config " + e);
        }
    }
}
