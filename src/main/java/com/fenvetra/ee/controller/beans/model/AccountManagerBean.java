/*
 * Manages the whole account lifecycle as a container-managed stateless bean. It creates accounts
 * together with their owner, agent and support users, default roles and starter applications, and
 * it handles updates, soft delete, purge and re-enable. It also serves account details,
 * notification settings, license module counts, profiles, per-account properties and MDS flags.
 * Many public entry points first check for the system role or a permission, then hand the work to
 * an internal method that runs inside a transaction. Work outside the database, such as MDS
 * writes, license-checker updates, metadata-cache evictions and lifecycle callbacks, is registered
 * as after-commit listeners, so it runs only once the transaction succeeds. Purging runs as a
 * chain from purgeAccounts to purgeAccountWithRetry to purgeAccountInternal, each called through
 * the bean's own proxy so every account gets its own transaction, and the current-account id is
 * set while creating or purging and reset in a finally block.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.audit.impl.AuditInfo;
import com.appdynamics.controller.mds.auth.MdsAccountDualWriteResource;
import com.appdynamics.controller.mds.base.JournalOperationType;
import com.appdynamics.controller.mds.base.MdsDualWriteJournal;
import com.appdynamics.controller.mds.base.MdsDualWriteJournalManager;
import com.appdynamics.controller.mds.config.MdsConfigResource;
import com.appdynamics.controller.mds.config.MdsConfigRuntimeUpgrade;
import com.appdynamics.controller.mds.license.LicenseModuleHelper;
import com.appdynamics.controller.mds.rbac.MdsRBACAdminService;
import com.appdynamics.controller.mds.topology.upgrade.MdsTopologyUpgrade;
import com.appdynamics.controller.sim.internal.ISimApplicationManagerInternal;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.licensing.constants.LiteConstants;
import com.appdynamics.licensing.model.AccountLicenseModuleBuilder;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.lifecycle.IAccountLifeCycleCallBackHandler;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metering.ControllerMeteringClient;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.MachineInstanceDao;
import com.appdynamics.platform.apm.db.UserPreferenceDao;
import com.appdynamics.platform.auth.hash.IPasswordHasher;
import com.appdynamics.platform.auth.hash.PasswordHashingUtil;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.services.auth.AuthMetadata;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModel;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.platform.services.metering.model.id.MeterType;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.processes.ISimProcessDao;
import com.appdynamics.voltron.utils.StringUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.AccountProfileFactory;
import com.fenvetra.ee.controller.KAppServerConstantsHelper;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.AuthUtil;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.api.dto.AccountProfile;
import com.fenvetra.ee.controller.api.dto.AccountPurgeStatus;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EnumAccountPurgeStatus;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.dto.Permission;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.action.IAlertActionPlanManager;
import com.fenvetra.ee.controller.api.services.integrations.jira.IJiraOAuthConfigManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.beans.AEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.ControllerLicenseChecker;
import com.fenvetra.ee.controller.beans.IEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.event.EventReceiverBean;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.IRequestDataManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.RequestSegmentDataWriterBean;
import com.fenvetra.ee.controller.beans.analytics.account.AnalyticsAccountPurgeHelper;
import com.fenvetra.ee.controller.beans.analytics.account.IAnalyticsAccountManager;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;
import com.fenvetra.ee.controller.beans.events.AccountLifecycleEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.license.ModifiedLicenseFileChecker;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.util.ExceptionUtil;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountConfigurationEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.NotificationConfigEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.util.clock.ClockUtilsHelper;
import com.sun.enterprise.security.SecurityContext;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * Published under both the IAccountManager and IAccountManagerInternal local views, so either
 * interface resolves to this bean. Generic entity helpers such as _getById, createConfigEntity,
 * updateConfigEntity and _deleteEntity are not defined here and come from
 * AConfigObjectPersistorBean, which this class extends.
 */
@Stateless
@Local(value = {IAccountManager.class, IAccountManagerInternal.class})
@Interceptors(value = {GuiceInterceptor.class})
public class AccountManagerBean extends AConfigObjectPersistorBean<Account, AccountEntity>
        implements IAccountManagerInternal
{

    // Meter for the number of accounts. createAccountInternal calls checkLimit on it before
    // writing anything and adds 1 once the account is built, and deleteAccountInternal adds -1
    // when an active account is deleted, so creating and then deleting one account leaves the
    // count where it started.
    private static final MeterReference METER_REFERENCE = new MeterReference(AuthMetadata.Account_ENTITY_TYPE_ID.getIdString(),
            "Controller", "00000000-0000-0000-0000-0000000000CC", MeterType.TOTAL);
    // Name of the system property that updateNotificationConfigInternal reads. When the property
    // is unset it counts as "true", so a config that has an email user is test-sent before it is
    // marked valid.
    private static final String COM_APPDYNAMICS_VALIDATE_NOTIFICATION_CONFIG_ON_SAVE = "com.appdynamics.validate.notification.config.on.save";
    private static final Logger logger = Logger.getLogger(AccountManagerBean.class.getName());
    // Throttling logger used only when recording a purge failure itself fails, so an account that
    // fails on every purge run does not flood the log with the same error.
    private static final RepetitiveMessageLogger repetitiveMessageLogger = new RepetitiveMessageLogger(ServiceMarker.CONTROLLER_BEANS, ModuleMarker.CONTROLLER,
            LoggerFactory.getLogger(AccountManagerBean.class.getName()), 3L, 60L, 1000L);

    // Matches soft-deleted accounts by a LIKE pattern. reenableAccountInternal binds the requested
    // name followed by "_deleted_%" to find the renamed row.
    private static final String FIND_DELETED_ACCOUNTS_BY_NAME = "select e from AccountEntity e where e.deleted = true and e.name like :name";
    private static final String FIND_ALL_ACTIVE_ACCOUNTS = "select e from AccountEntity e where e.deleted = false";
    // Candidate ids for purgeAccounts: accounts that are soft-deleted, marked for purge and not
    // yet flagged as failed. setPurgeErrorMessage sets purgeErrorOccurred once retries run out,
    // which removes the account from this query's results.
    private static final String FIND_ALL_ACCOUNTS_ELIGIBLE_FOR_PURGE = "select e.id from AccountEntity e where e.markedForPurge = true and e.deleted = true and e.purgeErrorOccurred = false";
    private static final String FIND_ALL_ACTIVE_ACCOUNT_IDS = "select e.id from AccountEntity e where e.deleted = false";
    // Unlike the active-id query, this one also returns soft-deleted and purge-pending accounts.
    private static final String FIND_ALL_ACCOUNT_IDS = "select e.id from AccountEntity e";
    private static final String FIND_ACCOUNT_ID_BY_KEY = "select e.id from AccountEntity e where e.accountKey = :accountKey";
    static final int NUMBER_APPLICATIONS_CREATED_ON_ACCOUNT_CREATION = 3;
    private static final String CANNOT_UPDATE_TO_A_PRO_ACCOUNT_WITH_A_TRIAL_LICENSE = "Cannot update to a Pro account with a trial license";
    // Selects accounts whose encryption scheme differs from the bound value or is null. The
    // explicit null test is needed because a <> comparison against null never evaluates to true in
    // SQL.
    private static final String FIND_ALL_ACCOUNTS_NOT_USING_SCS =
            "select e from AccountEntity e where e.encryptionScheme <> :encryptionScheme or e.encryptionScheme is null";
    // Shared prefix for purge log lines, so the pre-check, start and completion messages all
    // identify the account the same way.
    private static final String ACCOUNT_DETAIL_LOG_FORMAT = "account id: %d, name: %s, globalAccountName: %s";

    @EJB
    private IUserManagerInternal userManager;

    @EJB
    private IComputeCenterManagerInternal computeCenterManager;

    @EJB
    private IAccountRoleManagerInternal accountRoleManager;

    @EJB
    private IConfigurationManagerInternal configManager;

    @EJB
    private IUserAccountManager userAccountMgr;

    @EJB
    private IMetricQueryManagerInternal metricManager;

    @EJB
    private IApplicationDiagnosticDataManagerInternal addMgr;

    @EJB
    private IEUMCloudManagerInternal eumMgr;

    @EJB
    private IApplicationManagerInternal appMgr;

    // Reference to this bean through the container proxy. Calls made through myself get their own
    // transaction attributes applied, for example REQUIRED on purgeAccountInternal inside the
    // NEVER-scoped purge loop; a plain this-call would bypass them.
    @EJB
    private IAccountManagerInternal myself;

    @Inject
    private IAlertActionPlanManager alertActionPlanManager;

    @EJB
    private IAccountConfigurationManagerInternal accountConfigurationManagerInternal;

    @Inject
    private IIdentityManager identityManager;

    @EJB
    private IConfigurationManagerInternal configMgr;

    @Inject
    private CustomDashboardServiceInternal dashboardManager;

    @EJB
    private IJiraOAuthConfigManager jiraOAuthConfigManager;

    @Inject
    private MachineInstanceDao machineInstanceDao;

    // Injected set of lifecycle handlers. Each handler gets afterCreate once a creating
    // transaction commits, and beforeDelete when a purged account's rows are about to be removed.
    @Inject
    private Set<IAccountLifeCycleCallBackHandler> accountLifeCycleCallBackHandlers;

    @Inject
    private ISimMachineDao simMachineDao;

    @Inject
    private ISimProcessDao simProcessDao;

    @Inject
    private ISimApplicationManagerInternal simApplicationManager;

    @EJB
    private IAnalyticsAccountManager analyticsAccountManager;

    @EJB
    private IGroupManagerInternal groupManager;

    @Inject
    private MdsAccountDualWriteResource mdsAccountDualWriteResource;

    @Inject
    private MdsConfigResource mdsConfigResource;

    @Inject
    private MdsRBACAdminService mdsRBACAdminService;

    @Inject
    private LicenseModules licenseModules;

    @Inject
    private MdsTopologyUpgrade mdsTopologyUpgrade;

    @Inject
    private MdsConfigRuntimeUpgrade mdsConfigRuntimeUpgrade;

    @Inject
    private IMetadataCache entityCache;

    @Inject
    private AccountDao accountDao;

    @Inject
    private UserPreferenceDao userPreferenceDao;

    @EJB
    private IEventManagerInternal eventMgr;

    @EJB
    private IRequestDataManagerInternal rsdMgr;

    @Inject
    private ControllerMeteringClient meteringClient;

    @Inject
    private IFederationConfigManagerInternal federationConfigManager;

    @Inject
    private AnalyticsAccountPurgeHelper analyticsAccountPurgeHelper;

    @Inject
    private RequestContextSessionService requestContextSessionService;

    @Inject
    private MdsDualWriteJournalManager mdsDualWriteJournalManager;

    // Runs the update strategy built in updateControllerURLWithRetry. How often it retries on
    // optimistic lock conflicts is decided inside the helper.
    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

    @Inject
    private IPolicyManagerInternal policyManager;

    @Inject
    private AuditLogService auditLogService;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    @Inject
    private ControllerFlags.DTO controllerFlags;

    @Inject
    private TransactionSyncRegistry transactionSyncRegistry;

    // When true, updateNotificationConfigInternal marks an email config valid without sending the
    // test email. Because the field is static, it affects every instance in the JVM.
    public static boolean testMode = false;

    /**
     * Instantiates a new account manager bean.
     */
    public AccountManagerBean()
    {
    }

    // Test-only constructor that wires the permission manager, the account DAO and the transaction
    // registry. Every other collaborator stays null, so tests using this constructor should only
    // reach code that needs these three.
    @VisibleForTesting
    protected AccountManagerBean(IPermissionsManagerInternal permissionsManager, AccountDao accountDao,
                                 TransactionSyncRegistry transactionSyncRegistry)
    {
        permissionManager = permissionsManager;
        this.accountDao = accountDao;
        this.transactionSyncRegistry = transactionSyncRegistry;
    }

    @Override
    public Account createAccount(Account account, User accountOwner) throws ServerException
    {
        // Only the system role may create accounts. The call into createAccountInternal is a plain
        // this-call, so it runs in the transaction the container started for createAccount (the
        // EJB default, REQUIRED), not one derived from the internal method's own annotation.
        checkSystemUser();
        return createAccountInternal(account, accountOwner);
    }

    /**
     * Create an account.
     *
     * @param account      the account
     * @param accountOwner Account owner user.
     * @return the account
     * @throws ServerException the server exception
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Account createAccountInternal(Account account, User accountOwner) throws ServerException
    {
        // The meter limit is checked before anything is written, so whatever checkLimit does when
        // the limit is exceeded happens before any account rows exist.
        meteringClient.checkLimit(METER_REFERENCE);

        try {
            // A caller-supplied access key is kept; only a blank one is replaced with a random
            // UUID. The access key also becomes the agent user's password in createAgentUser.
            if (StringUtils.isBlank(account.getAccessKey())) {
                account.setAccessKey(UUID.randomUUID().toString());
            }

            long createdOn = System.currentTimeMillis();
            account.setNotificationConfig(new NotificationConfig());
            // The account key is always regenerated, overwriting any key in the incoming DTO.
            // updateAccountInternal later writes the stored key back, so the key cannot change
            // after creation.
            account.setKey(UUID.randomUUID().toString());
            // The entity returned by createConfigEntity supplies the id used by the event, the
            // roles and the users created next. One createdOn value stamps the entity, the
            // returned DTO and all three users.
            AccountEntity accountEntity = createConfigEntity(account);
            accountEntity.setTimestamp(createdOn);
            account.setCreatedOn(createdOn);
            // Queues the ADD lifecycle event with the last flag false; reenableAccountInternal
            // queues the same event type with true.
            eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.ADD,
                    accountEntity.getId(), accountEntity.getName(), false));
            // Default roles must exist before any user is made. createAccountOwner throws
            // InternalServerException if no default roles are found, and createSupportUser looks
            // up the "Support User" role by account name.
            accountRoleManager.createDefaultAccountRoles(accountEntity);
            EntityManager entityManager = getEntityManager();
            // The caller's identity is recorded as creator and modifier of each user made below.
            IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
            UserEntity accountOwnerEntity = createAccountOwner(entityManager, accountEntity, accountOwner, identityEntity, createdOn);
            UserEntity agentUser = createAgentUser(entityManager, accountEntity, account.getAccessKey(), identityEntity, createdOn);
            UserEntity supportUser = createSupportUser(entityManager, accountEntity, identityEntity, createdOn);

            computeCenterManager.createDefaultPhysicalComputeCenter(accountEntity);
            // Makes the new account the current account for the account-scoped calls that follow:
            // configuration, the DB monitoring application and the analytics application. The
            // finally block below resets it even when a step fails.
            setCurrentAccountId(accountEntity.getId());

            try {
                accountConfigurationManagerInternal.createAccountConfigurationForAccount(accountEntity);

                final Account newAccountDTO = accountEntity.toDTO();
                final AccountProto.Account newAccountProto = accountEntity.toProto();
                String message = "New account [" + accountEntity.getName() + "] has been created.";

                new AuditInfo().setEntityType(EntityType.ACCOUNT).setEntityId(accountEntity.getId())
                        .setEntityName(accountEntity.getName()).setAuditAction(AuditAction.OBJECT_CREATED)
                        .setMessage(message).audit();

                // The role array and the three user entities feed the MDS creation registered on
                // the next line, which runs only after commit.
                AccountRole[] accountRoles = accountRoleManager.getAllAccountRoles(newAccountProto.getId());
                registerCreateMdsAccountEntityTransactionListener(accountEntity, accountRoles, accountOwnerEntity, agentUser, supportUser);
                //create account in the analytics backend
                analyticsAccountManager.createUpdateAccountAfterTxCompletion(newAccountProto, accountEntity.getAccessKey());
                // The license checker learns of the account, and the license file is re-read, only
                // after a successful commit, so a rolled-back creation never reaches them.
                registerTransactionListener(new SuccessfulTransactionListener() {
                    @Override
                    protected void doSuccessfulAfterCompletion() {
                        ControllerLicenseChecker.getInstance().accountCreated(accountEntity);
                        ModifiedLicenseFileChecker modifiedLicenseFileChecker = GuiceEJBInjectorHolder.getInjector()
                                .getInstance(ModifiedLicenseFileChecker.class);
                        modifiedLicenseFileChecker.readLicenseFile();
                    }
                });

                // Creates the DB monitoring application and grants its permissions to the two DB
                // Monitoring roles. The analytics application and the sim application setup then
                // follow for the same current account.
                createDBMonitoringApplication();
                appMgr.createAnalyticsApplication(accountEntity);
                simApplicationManager.accountCreated(accountEntity.getId());
                // Counterpart of the -1 in deleteAccountInternal. It is counted inside the
                // transaction, before commit.
                meteringClient.addCount(METER_REFERENCE, 1L);
                // Lifecycle callbacks use the registry's own listener type instead of
                // registerTransactionListener. They fire only after a successful commit and
                // receive the new account's id.
                transactionSyncRegistry.registerTransactionListener(new com.appdynamics.apm.controller.api.SuccessfulTransactionListener() {
                    protected void doSuccessfulAfterCompletion() {
                        doAfterCreateCallBacks(accountEntity.getId());
                    }
                });

                return newAccountDTO;
            } finally {
                // Runs on every exit, including exceptions, so the current-account id set above
                // does not carry over into later work.
                resetCurrentAccountId();
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from any step above is rethrown as
            // IllegalObjectStateException.
            throw new IllegalObjectStateException(e);
        }
    }

    // Builds the owner from the caller's DTO, always as an INTERNAL security-provider user, and
    // assigns every default role of the new account. The password is checked for strength only
    // when the account requires strong passwords.
    private UserEntity createAccountOwner(EntityManager entityManager, AccountEntity accountEntity, User accountOwner,
                                          IdentityEntity identityEntity, long createdOn) throws ServerException {
        UserEntity accountOwnerEntity = new UserEntity();
        accountOwnerEntity.setAccount(accountEntity);
        accountOwnerEntity.setCreatedBy(identityEntity);
        accountOwnerEntity.setModifiedBy(identityEntity);
        accountOwnerEntity.setCreatedOn(createdOn);
        accountOwnerEntity.setModifiedOn(createdOn);
        // fromDTO runs after the audit fields are set. The provider type is forced to INTERNAL on
        // the next line, so the DTO cannot choose a different provider.
        accountOwnerEntity.fromDTO(accountOwner, entityManager);
        accountOwnerEntity.setSecurityProviderType(SecurityProviderType.INTERNAL);

        if (accountEntity.isRequireStrongPasswords()) {
            UserManagerBean.throwExceptionIfPasswordWeak(accountOwner);
        }

        // Only a PBKDF2 hash of the supplied password is stored on the entity.
        accountOwnerEntity.setHashedPassword(PasswordHashingUtil.hashPassword(accountOwner.getPassword(), IPasswordHasher.Algorithm.PBKDF2_ALGORITHM));
        // Roles are set after persist on the already-managed entity, so they are written together
        // with it when the context flushes.
        entityManager.persist(accountOwnerEntity);

        final Collection<AccountRoleEntity> defaultAccountRoles = accountRoleManager.getAllDefaultAccountRolesInternal(accountEntity.getId());

        // An account with no default roles would leave its owner without any role, so creation
        // fails instead.
        if (defaultAccountRoles.isEmpty()) {
            throw new InternalServerException("There are no default roles to assign to the account owner");
        }

        accountOwnerEntity.setAccountRoles(defaultAccountRoles);
        return accountOwnerEntity;
    }

    // Agent user whose password is the account access key, stored hashed. updateAccessKeyInternal
    // rehashes this user's password whenever the access key changes, keeping the two in step.
    private UserEntity createAgentUser(EntityManager entityManager, AccountEntity accountEntity, String accessKey, IdentityEntity identityEntity, long createdOn) throws ServerException {
        UserEntity agentUser = new UserEntity();
        agentUser.setAccount(accountEntity);
        agentUser.setName("singularity-agent");
        agentUser.setDisplayName("singularity-agent");
        final String password = accessKey;
        agentUser.setHashedPassword(PasswordHashingUtil.hashPassword(password, IPasswordHasher.Algorithm.PBKDF2_ALGORITHM));
        agentUser.setCreatedBy(identityEntity);
        agentUser.setModifiedBy(identityEntity);
        agentUser.setCreatedOn(createdOn);
        agentUser.setModifiedOn(createdOn);
        // This user holds the agent role from userManager, not one of the account roles.
        agentUser.addRole(userManager.getAgentRole());
        agentUser.setSecurityProviderType(SecurityProviderType.INTERNAL);
        entityManager.persist(agentUser);
        return agentUser;
    }

    // Support user with a random UUID password that is hashed and then dropped; the plain password
    // is not kept or returned anywhere in this code. The user gets the account's "Support User"
    // role.
    private UserEntity createSupportUser(EntityManager entityManager, AccountEntity accountEntity, IdentityEntity identityEntity, long createdOn) throws ServerException {
        UserEntity supportUser = new UserEntity();
        supportUser.setAccount(accountEntity);
        supportUser.setName("support-user");
        supportUser.setDisplayName("Support User");
        final String password = UUID.randomUUID().toString();
        supportUser.setHashedPassword(PasswordHashingUtil.hashPassword(password, IPasswordHasher.Algorithm.PBKDF2_ALGORITHM));
        supportUser.setCreatedBy(identityEntity);
        supportUser.setModifiedBy(identityEntity);
        supportUser.setCreatedOn(createdOn);
        // Looked up by account name, so it relies on createDefaultAccountRoles having created this
        // role earlier in createAccountInternal.
        AccountRoleEntity accountRole = accountRoleManager.getAccountRoleByAccountName(accountEntity.getName(), "Support User");
        supportUser.addAccountRole(accountRole);
        supportUser.setSecurityProviderType(SecurityProviderType.INTERNAL);
        entityManager.persist(supportUser);
        return supportUser;
    }

    // The application is created through appMgr under the current account set in
    // createAccountInternal; its id is then used to grant role permissions.
    private void createDBMonitoringApplication() throws ServerException {
        Application app = appMgr.createDBMonitoringApplication();
        updateDBMonAppPermissionsForDefaultRoles(app.getId());
    }

    // The administrator role gets every APM application-configuration action plus VIEW,
    // CONFIG_DBMON and VIEW_DBMON_UI on this one application. The user role gets only VIEW and
    // VIEW_DBMON_UI.
    private void updateDBMonAppPermissionsForDefaultRoles(long dbMonAppId) throws ServerException {
        List<PermissionAction> adminPermissions = new ArrayList<>();
        adminPermissions.addAll(PermissionAction.getApmApplicationConfigurationPermissionActions());
        adminPermissions.addAll(Arrays.asList(
                PermissionAction.VIEW,
                PermissionAction.CONFIG_DBMON,
                PermissionAction.VIEW_DBMON_UI));
        updateDBMonAppPermissionsForRole("DB Monitoring Administrator", dbMonAppId, adminPermissions);
        updateDBMonAppPermissionsForRole("DB Monitoring User", dbMonAppId, Arrays.asList(
                PermissionAction.VIEW,
                PermissionAction.VIEW_DBMON_UI));
    }

    // Each action becomes an allowed Permission scoped to the given application id. The whole
    // array is then handed to forceUpdateAccountRoleInternal for the named role in a single call.
    private void updateDBMonAppPermissionsForRole(String roleName, long simAppId, List<PermissionAction> permissions) throws ServerException {
        List<Permission> permissionList = new ArrayList<>();
        for (PermissionAction permissionAction : permissions) {
            Permission perm = new Permission();
            perm.setAffectedEntity(new EntityDefinition(EntityType.APPLICATION, simAppId));
            perm.setAction(permissionAction);
            perm.setAllowed(true);
            permissionList.add(perm);
        }
        accountRoleManager.forceUpdateAccountRoleInternal(roleName, permissionList.toArray(new Permission[permissionList.size()]));
    }

    /**
     * Validates the account edition against the current license. If the license is trial, then
     * the edition must be a trial edition.
     *
     * @param account
     * @param errorMessage
     * @throws LicenseException
     */
    private void validateAccountEditionToLicenseFile(Account account, String errorMessage) throws LicenseException {
        AccountEdition accountEdition = account.getEdition();

        if (accountEditionIsLite(accountEdition)) {
            return;
        }

        // Example: an ENTERPRISE account under a license whose edition is ENTERPRISE_TRIAL throws
        // LicenseException. An ENTERPRISE_TRIAL or AZURE_PRO_TRIAL account passes, and LITE or
        // AZURE_LITE returns earlier without consulting the license.
        if (isLicenseEditionTrial(account.getId())) {
            if (!accountEditionIsTrial(accountEdition)) {
                throw new LicenseException(errorMessage, "Incompatible Account Edition and License File Edition");
            }
        }
    }

    private boolean accountEditionIsLite(AccountEdition accountEdition) {
        return (AccountEdition.AZURE_LITE == accountEdition) || (AccountEdition.LITE == accountEdition);
    }

    // Asks the license checker for the account's licensed edition. A null answer compares unequal
    // to both trial editions, so it counts as not trial.
    private boolean isLicenseEditionTrial(long accountId) {
        AccountEdition accountEdition = ControllerLicenseChecker.getInstance().getAccountEdition(accountId);
        return accountEditionIsTrial(accountEdition);
    }

    private boolean accountEditionIsTrial(AccountEdition accountEdition) {
        return (AccountEdition.ENTERPRISE_TRIAL == accountEdition) || (AccountEdition.AZURE_PRO_TRIAL == accountEdition);
    }

    @Override
    public void reenableAccount(String accountName) throws ServerException {
        // System role only; reenableAccountInternal then runs in this method's transaction.
        checkSystemUser();
        reenableAccountInternal(accountName);
    }

    /**
     * Re-enable account that has been previously deleted.
     *
     * @param accountName the account name
     * @throws ServerException the server exception
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected void reenableAccountInternal(String accountName) throws ServerException {
        // Example: for accountName "acme" the bound pattern is "acme_deleted_%", so soft-deleted
        // rows whose name carries that suffix are the ones found.
        Query query = getEntityManager().createQuery(
                FIND_DELETED_ACCOUNTS_BY_NAME);
        query.setParameter("name", new StringBuilder().append(accountName)
                .append("_deleted_").append("%").toString());
        List<AccountEntity> accounts = (List<AccountEntity>) query
                .getResultList();
        // Zero matches means there is nothing to restore. More than one match means the name is
        // ambiguous, so neither case picks a row to revive.
        if (accounts.isEmpty()) {
            throw new ObjectNotFoundException(accountName
                    + " account does not exist.");
        } else if (accounts.size() > 1) {
            throw new InternalServerException("Multiple accounts with name "
                    + accountName + " exist");
        }
        AccountEntity account = accounts.get(0);
        // An active account may already use the name, and restoring the deleted one would then
        // create a duplicate.
        if (getAccountByName(accountName) != null) {
            throw new ObjectAlreadyExistsException(
                    "There is an account which already exists of the same name. Cannot reenable "
                            + accountName + " account.");
        }
        // Accounts already marked for purge cannot come back, because the purge job picks up
        // exactly those accounts.
        if (account.isMarkedForPurge()) {
            throw new IllegalOperationException(
                    "Unable to reenable account being purged (" + accountName
                            + ")");
        }
        // Example: the key "K_deleted_42" is cut at the first "_deleted_" back to "K", undoing the
        // suffix that renameUponLazyDelete appended. An UPDATE event then announces the change.
        String eumCloudLicenseKey = account.getEUMCloudLicenseKey();
        if (eumCloudLicenseKey != null) {
            int i = eumCloudLicenseKey.indexOf("_deleted_");
            if (i != -1) {
                account.setEUMCloudLicenseKey(eumCloudLicenseKey.substring(0, i));
                eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                        account.getId(), account.getName(), true));
            }
        }
        account.setName(accountName);
        account.reenable();

        String message = "Account [" + accountName + "] is re-enabled.";

        new AuditInfo().setEntityType(EntityType.ACCOUNT).setEntityId(account.getId())
                .setEntityName(accountName).setAuditAction(AuditAction.ACCOUNT_REENABLED)
                .setMessage(message).audit();

        // The license checker sees the account again only after commit.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                ControllerLicenseChecker.getInstance().accountCreated(account);
            }
        });

        // Queued with the last flag true, unlike creation, which uses false. MDS is updated with
        // the restored DTO after commit.
        eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.ADD, account.getId(), accountName, true));
        registerUpdateMdsAccountEntityTransactionListener(account.toDTO());
    }

    // deleteAccount and deleteAndPurgeAccount differ only in the purge flag they pass on. false
    // leaves a soft-deleted account that can be re-enabled; true also marks it for the purge job.
    @Override
    public EnumDeleteAccountReturnStatus deleteAccount(long id) throws ServerException {
        checkSystemUser();
        logger.log(Level.INFO, "ID000461 Marking account for soft delete, account ID: " + id);
        return deleteAccountInternal(id, false);
    }

    @Override
    public EnumDeleteAccountReturnStatus deleteAndPurgeAccount(long id) throws ServerException {
        checkSystemUser();
        logger.log(Level.INFO, "ID000461 Marking account for purge, account ID: " + id);
        return deleteAccountInternal(id, true);
    }

    /**
     * Purge all entities corresponding to accounts marked for purge.
     * The purge runs logged in as the system user.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void purgeAccounts()  {
        // Credentials for the system user. login(true) yields a Subject, which is installed as the
        // current security context for the rest of the run.
        UserLoginContext userLoginContext = new UserLoginContext("system",
                "system", AuthUtil.SYSTEM_PASSWORD);
        SecurityContext originalSecurityContext = null;
        try {
            Subject systemUser = userLoginContext.login(true);
            // The previous context is saved first so the finally block can restore it. If login
            // fails, it stays null, nothing is restored and no account is purged.
            originalSecurityContext = SecurityContext.getCurrent();
            SecurityContext.setCurrent(new SecurityContext(systemUser));

            // Already capped at the configured purge limit by getAllAccountsEligibleForPurge, so
            // one run handles at most that many accounts.
            List<Long> accountIds = getAllAccountsEligibleForPurge();
            logger.log(Level.INFO, "ID000461 Attempting account purge for accounts {0}",
                    accountIds
                            .stream()
                            .map(id -> Long.toString(id))
                            .collect(Collectors.joining(",")));

            // Each id goes through the proxy into purgeAccountWithRetry, which catches exceptions
            // from the purge itself, so one failing account does not stop the others in this loop.
            accountIds.forEach(accountId -> myself.purgeAccountWithRetry(accountId));
        } catch (LoginException e) {
            logger.log(Level.SEVERE, "ID000461 Unable to elevate permissions", e);
        } finally {
            if (originalSecurityContext != null) {
                SecurityContext.setCurrent(originalSecurityContext);
            }
        }
    }

    /**
     * Purges account with given accountId. On failure the retry count and error are recorded on the account;
     * once the configured maximum number of retries is reached the account is flagged as failed.
     *
     * @param accountId account to purge
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void purgeAccountWithRetry(long accountId) {
        // Only accounts that are both soft-deleted and marked for purge are loaded. Any other id
        // is logged as missing and skipped.
        Optional<AccountEntity> accountEntity = accountDao.getAccountByIdPurgedAndDeletedOnly(accountId);
        if (accountEntity.isPresent()) {
            // Example: with maxRetries 3 and a stored count of 2, one more failure makes the count
            // 3 and sets the error flag. From then on the account is excluded by the eligibility
            // query and skipped by purgeAccountInternal.
            int maxRetries = ControllerFlags.getInstance().getAccountPurgeRetries();
            int currentRetries = accountEntity.get().getPurgeTaskRetryCount();
            try {
                // Called through the proxy, so the purge runs in its own REQUIRED transaction.
                // This NEVER-scoped method then goes on to record any failure separately.
                myself.purgeAccountInternal(accountEntity.get(), currentRetries, maxRetries);
            } catch (Exception e) {
                currentRetries += 1;
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, "ID000461 Unable to delete account with id " + accountId
                            + ", retry count " + currentRetries, e);
                }
                try {
                    // Clears the persistence context so entities left over from the failed attempt
                    // are not reused when the error is recorded.
                    getEntityManager().clear();
                    // Recorded in a separate REQUIRED transaction through the proxy. It stores the
                    // stack trace, the incremented count and whether retries are now exhausted.
                    myself.setPurgeErrorMessage(accountId,
                            ExceptionUtil.getStackTraceAsString(e), currentRetries, currentRetries >= maxRetries);
                } catch (Exception e1) {
                    // A failure to record the error is only logged, with throttling, so the outer
                    // loop keeps going.
                    if (repetitiveMessageLogger.isErrorEnabled()) {
                        repetitiveMessageLogger.throttleWithoutArgumentLogError("ID000461",
                                "ID000461 Unable to set PurgeErrorMessage for accountId: " + accountId, e1);
                    }
                }
                // Logged when this failure brings the count up to the limit.
                if (currentRetries >= maxRetries && logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, "ID000461 Unable to delete account with id " + accountId
                            + ", retries exhausted. Wont retry again");
                }
            }
        } else {
            logger.log(Level.SEVERE, "ID000461: Account details could not be retrieved for account with ID: "
                    + accountId);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void purgeAccountInternal(AccountEntity accountEntity, int currentRetries, int maxRetries) throws Exception
    {
        // Name and global name are captured up front for the log lines, before the account's rows
        // are deleted.
        final long accountId = accountEntity.getId();
        final String accountDetailLog = String.format(ACCOUNT_DETAIL_LOG_FORMAT,
                accountId, accountEntity.getName(), accountEntity.getGlobalAccountName());

        try {
            // Sets the purged account as current so the account-scoped purge calls below act on
            // it; it is reset in the finally block.
            setCurrentAccountId(accountId);

            logger.log(Level.INFO, "ID000461 Doing pre purge checks for " + accountDetailLog);
            // Purges only while retries remain and nothing else of the account is left: no
            // applications (deleted ones included), sim machines, machines or sim processes.
            // Otherwise the method returns normally and the account waits for a later run.
            if ((currentRetries < maxRetries) && onBeforePurge(accountId)) {
                logger.log(Level.INFO, "ID000461 Started purging of " + accountDetailLog);
                // Analytics data goes first. The account rows go last, in
                // removeMarkedForPurgeAccount, after events, snapshots, the OAuth config, groups
                // and users.
                analyticsAccountPurgeHelper.deleteAnalyticsEntitiesAccount(accountEntity);
                Map<EntityType, List<Long>> affected = new HashMap<>();
                // The affected map holds only this account id, under ACCOUNT, so the event and
                // snapshot purges treat the account itself as the owner.
                affected.put(EntityType.ACCOUNT, Collections.singletonList(accountId));

                // Purge entities referencing account as if their "app"
                EventOwner eventOwner = new EventOwner(EntityType.ACCOUNT, accountId);

                eventMgr.purgeEvents(eventOwner, affected, true);
                rsdMgr.purgeSnapshots(affected, true);
                jiraOAuthConfigManager.deleteJiraOAuthConfig();
                groupManager.purgeEntriesForAccount(accountId);
                userManager.purgeEntriesForAccount(accountId);
                removeMarkedForPurgeAccount(accountId);
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "ID000461 Completed purging of " + accountDetailLog);
                }
            } else {
                // Exhausted retries are logged as severe. Otherwise each dependent kind that is
                // still present is logged, so the reason for skipping shows in the log.
                if (currentRetries >= maxRetries) {
                    logger.log(Level.SEVERE, "ID000461 Purge for account ID " + accountId + " has failed and maxRetries have been reached.");
                } else {
                    if (appMgr.getAllApplicationIdsForAccountByIdIncludeDeleted(accountId).size() > 0) {
                        logger.log(Level.INFO, "ID000461 Skipping account purge for account ID " + accountId +
                                "Application purger is still running.");
                    }
                    if (simMachineDao.countByAccountId(accountId) > 0) {
                        logger.log(Level.INFO, "ID000461 Skipping account purge for account ID " + accountId +
                                "SimMachine purger is still running.");
                    }
                    if (machineInstanceDao.getCountForAccountById(accountId) > 0) {
                        logger.log(Level.INFO, "ID000461 Skipping account purge for account ID " + accountId +
                                "Machine purger is still running.");
                    }
                    if (simProcessDao.countProcessesByAccount(accountId) > 0) {
                        logger.log(Level.INFO, "ID000461 Skipping account purge for account ID " + accountId +
                                "Sim Process purger is still running.");
                    }
                }
            }
        } finally {
            resetCurrentAccountId();
        }

    }

    @Override
    public Optional<AccountProto.Account> getAccountByNodeIdDeletedAndPurgeOnly(long nodeId) {
        // Resolves the node through the metadata cache and returns its account only if that
        // account is soft-deleted and marked for purge. An unknown node, or an account in any
        // other state, yields an empty Optional.
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        if (node != null) {
            Optional<AccountEntity> accountOption = accountDao.getAccountByIdPurgedAndDeletedOnly(node.getAccount());
            return accountOption.isPresent() ? Optional.of(accountOption.get().toProto()) : Optional.empty();
        } else {
            return Optional.empty();
        }
    }

    // True only when all four dependent counts are zero. The same four checks are repeated in
    // purgeAccountInternal, to log which one blocked the purge, and in getPurgeStatusInternal, to
    // report them.
    private boolean onBeforePurge(long accountId) {
        return appMgr.getAllApplicationIdsForAccountByIdIncludeDeleted(accountId).size() == 0 &&
                simMachineDao.countByAccountId(accountId) == 0 &&
                machineInstanceDao.getCountForAccountById(accountId) == 0 &&
                simProcessDao.countProcessesByAccount(accountId) == 0;
    }

    @Override
    public AccountPurgeStatus getPurgeStatus(long accountId) throws ServerException, IOException {
        // Status mapping: no entity gives ACCOUNT_NOT_FOUND; deleted and marked for purge gives
        // UNDER_PROCESS with the dependent counts and retry data; deleted only gives SOFT_DELETED;
        // anything else gives ACTIVE.
        AccountEntity accountEntity = getConfigEntityDeletedOrForPurge(accountId, null);
        if (accountEntity == null) {
            return new AccountPurgeStatus(EnumAccountPurgeStatus.ACCOUNT_NOT_FOUND);
        } else {
            final Account account = accountEntity.toDTO();
            AccountPurgeStatus accountPurgeStatus = new AccountPurgeStatus(account.getName(),
                    account.getGlobalAccountName(), account.getId());
            if (account.isMarkedForPurge() && account.isDeleted()) {
                accountPurgeStatus.setPurgeStatus(EnumAccountPurgeStatus.UNDER_PROCESS);
                return getPurgeStatusInternal(account, accountPurgeStatus);
            } else if (account.isDeleted()) {
                accountPurgeStatus.setPurgeStatus(EnumAccountPurgeStatus.SOFT_DELETED);
                return accountPurgeStatus;
            } else {
                accountPurgeStatus.setPurgeStatus(EnumAccountPurgeStatus.ACTIVE);
                return accountPurgeStatus;
            }
        }
    }

    // Fills in the counts that onBeforePurge waits on, so a caller can see which kinds of data
    // still block the purge, plus the retry count and the last recorded error.
    private AccountPurgeStatus getPurgeStatusInternal(Account account, AccountPurgeStatus accountPurgeStatus) throws
            IOException {
        final long accountId = account.getId();
        accountPurgeStatus.setApplicationCountForAccount(appMgr.getAllApplicationIdsForAccountByIdIncludeDeleted(accountId).size());
        accountPurgeStatus.setSimMachineCountForAccount(simMachineDao.countByAccountId(accountId));
        accountPurgeStatus.setMachineCountForAccount(machineInstanceDao.getCountForAccountById(accountId));
        accountPurgeStatus.setSimProcessCountForAccount(simProcessDao.countProcessesByAccount(accountId));
        accountPurgeStatus.setPurgeRetries(account.getPurgeTaskRetryCount());
        accountPurgeStatus.setPurgeErrorOccurred(account.isPurgeErrorOccurred());
        accountPurgeStatus.setPurgeErrorMessage(account.getPurgeErrorMessage());
        return accountPurgeStatus;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setPurgeErrorMessage(long accountId, String stackTraceAsString, int purgeTaskRetryCount, boolean setPurgeErrorOccurred) {
        // Does nothing when the account is no longer soft-deleted and marked for purge. This
        // method only ever sets the error flag, never clears it, while the count and the message
        // are overwritten on every call.
        accountDao.getAccountByIdPurgedAndDeletedOnly(accountId).ifPresent(accountEntity -> {
            if (setPurgeErrorOccurred) {
                accountEntity.setPurgeErrorOccurred(true);
            }
            accountEntity.setPurgeTaskRetryCount(purgeTaskRetryCount);
            accountEntity.setPurgeErrorMessage(stackTraceAsString);
        });
    }

    @VisibleForTesting
    protected void removeMarkedForPurgeAccount(long accountId) throws ServerException, IllegalAccessException {
        // Lifecycle handlers run first, while the account rows still exist. API clients and keys
        // are removed next.
        doBeforeDeleteCallBacks(accountId);

        identityManager.deleteApiClientsAndApiKeys(accountId);
        // MDS deletion is scheduled only when MDS has a record for this legacy id. The DTO is
        // reloaded with the deleted-or-purge lookup because the account is no longer active.
        if (mdsAccountDualWriteResource.getByLegacyId(accountId) != null) {
            deleteFromMds(getConfigEntityDeletedOrForPurge(accountId, null).toDTO());
        }
        // Deletes the account rows through the generic helper, inside the purge transaction.
        deleteEntitiesHelper.deleteEntities(AccountEntity.class, Collections.singleton(accountId), getEntityManager());

        logger.log(Level.INFO, "ID000461: Account delete completed for account with ID: " + accountId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public EnumDeleteAccountReturnStatus deleteAccountInternal(long id, boolean purge) throws ServerException {

        // The lookup includes deleted and purge-marked accounts, so repeated calls can report what
        // state the account is already in.
        AccountEntity entity = getConfigEntityDeletedOrForPurge(id, null);
        if (entity == null) {
            throw new ObjectNotFoundException("Account is not present : " + id);
        }
        final boolean isMarkedAsDeleted = entity.isMarkedAsDeleted();
        final boolean isMarkedForPurge = entity.isMarkedForPurge();
        // Outcomes: deleted and marked for purge returns ALREADY_DELETED_PURGED_STATUS. Deleted
        // with purge false returns ALREADY_SOFT_DELETED_STATUS. Deleted with purge true only sets
        // the purge mark and returns MARKED_FOR_PURGE_STATUS. An active account is deleted below
        // and returns MARKED_FOR_DELETE_AND_PURGE_STATUS or MARKED_FOR_DELETE_STATUS, depending on
        // purge.
        if (isMarkedAsDeleted && isMarkedForPurge) {
            return EnumDeleteAccountReturnStatus.ALREADY_DELETED_PURGED_STATUS;
        } else if (isMarkedAsDeleted && !purge) {
            return EnumDeleteAccountReturnStatus.ALREADY_SOFT_DELETED_STATUS;
        } else if (isMarkedAsDeleted) {
            entity.setMarkedForPurge(true);
            return EnumDeleteAccountReturnStatus.MARKED_FOR_PURGE_STATUS;
        } else {


            String message;
            String originalAccountName = null;
            // User ids and the original name are read before the entity is marked deleted and
            // passed to _deleteEntity. The after-commit listener needs the ids for cache eviction,
            // and the audit and event messages need the name as it was before deletion.
            Long[] userIds = userManager.getAllUserIdsOfAccount(entity.getName(), false);
            originalAccountName = entity.getName();
            // With purge false the account stays eligible for reenableAccountInternal, which
            // refuses accounts marked for purge.
            entity.setMarkedForPurge(purge);
            entity.markAsDeleted();
            alertActionPlanManager.deletePlanBasedActionEntities(id);

            // Only a purge deletes the account's active applications now. onBeforePurge later
            // waits for all of them, deleted ones included, to be gone.
            if (purge) {
                Collection<Long> appIds = appMgr.getAllActiveApplicationIdsForAccount(id);
                for (Long appId : appIds) {
                    appMgr.deleteApplication(appId);
                }
            }

            // When lazyDeleteEntity is set, MDS receives an update carrying the deleted DTO after
            // commit. Otherwise deleteFromMds queues a DELETE journal entry after commit.
            _deleteEntity(entity, false);
            if (lazyDeleteEntity) {
                registerUpdateMdsAccountEntityTransactionListener(entity.toDTO());
            } else {
                deleteFromMds(entity.toDTO());
            }
            message = "Account [" + originalAccountName + "] has been deleted.";

            new AuditInfo().setEntityType(EntityType.ACCOUNT).setEntityId(id).setEntityName(originalAccountName)
                    .setAuditAction(AuditAction.OBJECT_DELETED).setMessage(message).audit();

            eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.DELETE, id, originalAccountName, false));

            // The metric and diagnostic data managers and the federation config are notified
            // before the transaction ends, each with a one-element id set.
            final Set<Long> accountId = Collections.singleton(id);
            metricManager.onBeforeDelete(Account.class, accountId);

            addMgr.onBeforeDelete(Account.class, accountId);

            federationConfigManager.onBeforeDeleteAccount(id);
            // Balances the +1 added in createAccountInternal.
            meteringClient.addCount(METER_REFERENCE, -1L);

            // The license checker, the event and request-segment receivers, and the metadata-cache
            // entries for the captured users are updated only once the delete commits.
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    ControllerLicenseChecker.getInstance().accountDeleted(id);
                    EventReceiverBean.accountDeleted(id);
                    RequestSegmentDataWriterBean.accountDeleted(id);
                    for (Long userId : userIds) {
                        metadataCache.removeUser(userId);
                    }
                }
            });
        }
        // Reached only from the active-account branch, because every earlier branch has already
        // returned.
        if (purge) {
            return EnumDeleteAccountReturnStatus.MARKED_FOR_DELETE_AND_PURGE_STATUS;
        } else {
            return EnumDeleteAccountReturnStatus.MARKED_FOR_DELETE_STATUS;
        }
    }

    @Override
    protected void renameUponLazyDelete(AccountEntity account) {
        super.renameUponLazyDelete(account);

        account.setDisplayName(account.getName() + "_deleted_" + account.getId());

        String eumCloudLicenseKey = account.getEUMCloudLicenseKey();
        long accountId = account.getId();

        if (eumCloudLicenseKey != null) {
            account.setEUMCloudLicenseKey(eumCloudLicenseKey + "_deleted_"
                    + accountId);
            eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                    account.getId(), account.getName(), false));
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<AccountEntity> getAllAccountEntitiesInternal() throws ServerException {
        Query query = getEntityManager()
                .createQuery(FIND_ALL_ACTIVE_ACCOUNTS);
        return (List<AccountEntity>) query.getResultList();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Long> getAllAccountsEligibleForPurge() {
        // The result size is capped with setMaxResults at the configured purge limit. For example,
        // a limit of 10 returns at most 10 ids per run even if 50 accounts qualify.
        int purgeLimit = configMgr.getAccountPurgeLimit();
        Query query = getEntityManager()
                .createQuery(FIND_ALL_ACCOUNTS_ELIGIBLE_FOR_PURGE).setMaxResults(purgeLimit);
        return (List<Long>) query.getResultList();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getAllActiveAccountIds() throws ServerException {
        Query query = getEntityManager()
                .createQuery(FIND_ALL_ACTIVE_ACCOUNT_IDS);
        return (List<Long>) query.getResultList();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getAllAccountIds() throws ServerException {
        Query query = getEntityManager()
                .createQuery(FIND_ALL_ACCOUNT_IDS);
        return (List<Long>) query.getResultList();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<AccountEntity> getAccountEntitiesInternal(int limit) throws ServerException {
        Query query = getEntityManager()
                .createQuery(FIND_ALL_ACTIVE_ACCOUNTS);
        // limit caps only the number of active accounts returned. The order is whatever the
        // database yields, since the query has no ORDER BY.
        query.setMaxResults(limit);
        return (List<AccountEntity>) query.getResultList();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Account[] getAllAccounts() throws ServerException {

        // System role only; the listing itself comes from the base class's _getAll.
        checkSystemUser();
        return _getAll(null, false);
    }

    @Override
    public Collection<AccountProto.Account> getAllAccountProtos() throws ServerException {
        checkSystemUser();
        return getAllAccountProtosInternal();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected Collection<AccountProto.Account> getAllAccountProtosInternal() throws ServerException {

        List<AccountProto.Account> accounts = new ArrayList<AccountProto.Account>();
        // Built from the metadata cache rather than a database query, with one cached proto for
        // each account id the cache knows.
        for (Long accountId : metadataCache.getAllAccountIds()) {
            AccountProto.Account account = metadataCache.getAccountById(accountId);
            accounts.add(account);
        }
        return accounts;
    }

    @Override
    public Collection<AccountProto.Account> getAllActiveAccounts() throws ServerException {
        checkSystemUser();
        return getAllActiveAccountsInternal();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected Collection<AccountProto.Account> getAllActiveAccountsInternal() throws ServerException {
        List<AccountProto.Account> accounts = new ArrayList<AccountProto.Account>();
        // Keeps accounts whose expiration time is still later than now. The test is strict, so an
        // expiration exactly equal to now is dropped. It goes through getAllAccountProtos, so the
        // system-role check runs again.
        final long currentDate = new Date().getTime();
        for (AccountProto.Account account : getAllAccountProtos()) {
            if (currentDate < account.getExpirationDate()) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    @Override
    public Account[] getAllAccountsForUi() throws ServerException {
        checkSystemUser();
        return getAllAccountsForUiInternal();
    }

    protected Account[] getAllAccountsForUiInternal() throws ServerException {

        // Each DTO is enriched in place with per-module license unit counts from licenseModules,
        // including NETVIZ, which addAPMLicensingToAccountDTO does not fill.
        Account[] accounts = _getAll(null, false);
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = addAPMLicensingToAccountDTO(accounts[i]);
            accounts[i] = addNetVizLicensingToAccountDTO(accounts[i]);
        }
        return accounts;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllAccountNames() throws ServerException {
        checkSystemUser();
        return _getAllNames(null);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Account getAccountById(long id) throws UnauthorizedAccessException,
            IllegalOperationException, PermissionException {

        // The system role passes outright. Anyone else needs VIEW on this specific account id, and
        // a failed check raises PermissionException.
        if (!(UserLoginContext.isSystemRole() || permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, id), PermissionAction.VIEW, false))) {
            throw new PermissionException("Current user does not have access to this method.");
        }

        return _getAccountByIdInternal(id);
    }

    @VisibleForTesting
    Account _getAccountByIdInternal(long id) throws UnauthorizedAccessException, IllegalOperationException, PermissionException {
        return _getById(id, null);
    }

    /**
     * Internal access to account
     *
     * @param name
     * @return
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Account getAccountByNameInternal(String name) throws ServerException {
        return internalGetAccountByName(name, true).toDTO();
    }

    @Override
    public Account[] getDeletedAccountsMatchingName(String accountName) {
        // Uses the same "_deleted_%" pattern as reenableAccountInternal, so this lists the
        // soft-deleted rows that a re-enable of that name would search.
        final String deletedNameLike = new StringBuilder().append(accountName)
                .append("_deleted_").append("%").toString();
        final List<Account> accountList = accountDao
                .getAllAccountLikeName(deletedNameLike).stream()
                .map(AEntity::toDTO).collect(Collectors.toList());
        return accountList.toArray(new Account[accountList.size()]);
    }

    // This method and the next three pass straight through to alertActionPlanManager, with no
    // checks of their own.
    @Override
    public HttpRequestActionPlan createHttpRequestActionPlan(HttpRequestActionPlan httpRequestActionPlan)
            throws ServerException {
        return alertActionPlanManager.createHttpRequestActionPlan(httpRequestActionPlan);
    }

    @Override
    public HttpRequestActionPlan updateHttpRequestActionPlan(HttpRequestActionPlan httpRequestActionPlan)
            throws ServerException {
        return alertActionPlanManager.updateHttpRequestActionPlan(httpRequestActionPlan);
    }

    @Override
    public void deleteHttpRequestActionPlan(long httpRequestActionPlanId) throws ServerException {
        alertActionPlanManager.deleteHttpRequestActionPlan(httpRequestActionPlanId);
    }

    @Override
    public HttpRequestActionPlan[] getHttpRequestActionPlans() throws ServerException {
        return alertActionPlanManager.getHttpRequestActionPlans();
    }

    // Returns null instead of throwing only when throwException is false and no account is found
    // for the name.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Account getAccountByNameInternal(String name, boolean throwException) throws ServerException {
        AccountEntity accountEntity = internalGetAccountByName(name, throwException);
        if (accountEntity != null) {
            return accountEntity.toDTO();
        } else {
            return null;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Account getAccountByGlobalAccountNameInternal(String name) {
        final AccountEntity entity = getAccountEntityByGlobalAccountNameInternal(name);
        if (entity == null) {
            return null;
        }
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public AccountProto.Account getAccountProtoByGlobalAccountNameInternal(String name) {
        final AccountEntity entity = getAccountEntityByGlobalAccountNameInternal(name);
        if (entity == null) {
            return null;
        }
        return entity.toProto();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountEntity getAccountEntityByGlobalAccountNameInternal(String name) {
        // Empty or null names return null without running a query. Otherwise exactly one
        // non-deleted account is expected: none yields null, and more than one raises JPA's
        // NonUniqueResultException, which is not caught here.
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        final Query query = getEntityManager().createQuery(
                "select e from " + AccountEntity.class.getSimpleName()
                        + " e where e.globalAccountName = :globalAccountName  "
                        + "and e.deleted = false");
        query.setParameter("globalAccountName", name);
        // Marks the query as cacheable for Hibernate's query cache, so repeated lookups of the
        // same name can be answered without a database round trip.
        query.setHint("org.hibernate.cacheable", true);
        try {
            return (AccountEntity) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Account getAccountByGlobalAccountNameOrEUMAccountNameInternal(String name) {
        final AccountEntity entity = getAccountEntityByGlobalAccountNameOrEUMAccountNameInternal(name);
        if (entity == null) {
            return null;
        }
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public AccountProto.Account getAccountProtoByGlobalAccountNameOrEUMAccountNameInternal(String name) {
        final AccountEntity entity = getAccountEntityByGlobalAccountNameOrEUMAccountNameInternal(name);
        if (entity == null) {
            return null;
        }
        return entity.toProto();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountEntity getAccountEntityByGlobalAccountNameOrEUMAccountNameInternal(String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        // The same name is bound to both parameters, so a value matching either an account's
        // global name or its EUM account name finds it. Two different accounts matching would make
        // getSingleResult throw.
        final Query query = getEntityManager().createQuery(
                "select e from " + AccountEntity.class.getSimpleName()
                        + " e where (e.globalAccountName = :globalAccountName  or e.eumAccountName = :eumAccountName) "
                        + "and e.deleted = false");
        query.setParameter("globalAccountName", name);
        query.setParameter("eumAccountName", name);
        query.setHint("org.hibernate.cacheable", true);
        try {
            return (AccountEntity) query.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountEntity internalGetAccountByName(String name, boolean throwException) throws ServerException {
        // throwException turns a missing account into ObjectNotFoundException; otherwise null is
        // returned.
        AccountEntity account = _getEntityByName(name, null);
        if (throwException && account == null) {
            throw new ObjectNotFoundException("Invalid account " + name + " is specified");
        }
        return account;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Account getAccountByName(String name) throws ServerException {
        checkSystemUser();
        return _getByName(name, null);
    }

    @Override
    public Account updateAccount(Account object) throws ServerException {
        checkSystemUser();
        return updateAccountInternal(object);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Account updateAccountInternal(Account object) throws ServerException {
        String message;
        // The edition is validated against the license before anything is loaded or changed.
        validateAccountEditionToLicenseFile(object, CANNOT_UPDATE_TO_A_PRO_ACCOUNT_WITH_A_TRIAL_LICENSE);
        AccountEntity entity = getConfigEntity(object.getId(), null);
        if (entity == null) {
            throw new ObjectNotFoundException("Account " + object.getId() + " not found");
        }
        // The original name, global name and key are captured before updateConfigEntity applies
        // the incoming DTO. The global name and key are written back right after, so an update
        // cannot change them, while the name can change.
        String originalAccountName = entity.getName();
        String originalGlobalAccountName = entity.getGlobalAccountName();
        String originalAccountKey = entity.getKey();
        AccountEntity account = updateConfigEntity(object);
        account.setTimestamp(System.currentTimeMillis());
        account.setGlobalAccountName(originalGlobalAccountName);
        account.setKey(originalAccountKey);

        message = "Account [" + account.getName() + "] has been updated.";

        new AuditInfo().setEntityType(EntityType.ACCOUNT).setEntityId(account.getId())
                .setEntityName(account.getName()).setAuditAction(AuditAction.OBJECT_UPDATED)
                .setMessage(message).audit();

        // Example: renaming "acme" to "acme2" queues DELETE for "acme" and then ADD for "acme2";
        // keeping the name queues a single UPDATE. A null original name also takes the rename
        // path.
        if (originalAccountName != null
                && originalAccountName.equals(account.getName())) {
            eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                    account.getId(), account.getName(), false));
        } else {
            eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.DELETE,
                    account.getId(), originalAccountName, false));
            eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.ADD,
                    account.getId(), account.getName(), false));
        }
        final Account accountDto = account.toDTO();

        final AccountProto.Account accountProto = account.toProto();

        // MDS, the license checker and, when the EUM key is removed, the metadata cache are all
        // updated only after commit.
        registerUpdateMdsAccountEntityTransactionListener(accountDto);

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                ControllerLicenseChecker.getInstance().accountUpdated(account);
            }
        });

        // Tests the incoming DTO, not the entity. Each EUM-correlated application gets an audit
        // entry and loses header injection and automatic mode, and the affected apps are evicted
        // from the metadata cache after commit.
        if (object.getEumCloudLicenseKey() == null) {
            // EUM access credentials set to empty, disable EUM for all applications.
            final Collection<ApplicationEntity> apps = ApplicationEntity.getEUMCorrelationEnabledApplicationsForAccount(
                    account, getEntityManager());
            for (ApplicationEntity appEntity : apps) {

                message = "EUM license key has been removed for account "
                        + originalAccountName
                        + " hence disable EUM for application "
                        + appEntity.getName() + " " + appEntity.getId();

                new AuditInfo().setEntityType(EntityType.ACCOUNT).setEntityId(object.getId())
                        .setEntityName(originalAccountName)
                        .setAuditAction(AuditAction.OBJECT_UPDATED).setMessage(message)
                        .audit();

                appEntity.getApplicationConfiguration().getEumConfiguration()
                        .setHeaderInjectionEnabled(false);
                appEntity.getApplicationConfiguration().getEumConfiguration()
                        .setAutomatic(false);
            }
            registerTransactionListener(new SuccessfulTransactionListener() {
                @Override
                protected void doSuccessfulAfterCompletion() {
                    GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).removeApplications(apps);
                }
            });
        }

        // Runs on every update, not only when EUM values changed; analytics receives the updated
        // proto as well.
        appMgr.invalidateEUMCloudRegistrationStateAfterTXCompletionForAccount(account.getId());
        //update the account in the analytics backend
        analyticsAccountManager.createUpdateAccountAfterTxCompletion(accountProto, account.getAccessKey());

        return accountDto;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SecurityProviderType getSecurityProviderType()
            throws ServerException {
        // Without ADMINISTER_RBAC on the account type, null is returned instead of an exception,
        // so a caller cannot tell a missing permission from an unset provider.
        if (!checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, false)) {
            //Ensure the user has permission for this call.
            return null;
        }
        SecurityProviderType securityProviderType = _getCurrentAccount().getSecurityProviderType();
        if (securityProviderType == null) {
            return null;
        }
        return securityProviderType;
    }

    @Override
    public void sendPasswordResetEmailToAccountOwner(User accountOwner, Account account) throws ServerException {
        checkSystemUser();
        sendPasswordResetEmailToAccountOwnerInternal(accountOwner, account);
    }

    // Any Exception is caught and logged at WARNING, so the caller never sees an exception and
    // gets no signal when the email was not sent.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected void sendPasswordResetEmailToAccountOwnerInternal(User accountOwner, Account account) {
        try {
            if (accountOwner.getEmail() == null || accountOwner.getEmail().isEmpty()) {
                logger.log(Level.WARNING, "ID000064 No email address available for " + accountOwner.getName() + "@" + account.getName() + " to send password reset email");
            } else {
                UserEntity accountOwnerUserEntity = userManager.getUserByNameAndAccountInternal(accountOwner.getName(), accountOwner.getSecurityProviderType(), account.getName());
                // The owner must resolve to a user whose account name equals the given account's,
                // so the reset email goes only to an owner of that account.
                if (accountOwnerUserEntity != null && StringUtils.equals(accountOwnerUserEntity.getAccount().getName(), account.getName())) {
                    NotificationConfigEntity emailNotificationConfig = new NotificationConfigEntity();
                    // Builds a notification config that is not persisted here. It points at this
                    // host's address and the configured relay port, with every secure-connection
                    // option off, and uses the owner's email as emailUser.
                    emailNotificationConfig.setSmtpHost(InetAddress.getLocalHost().getHostAddress());
                    emailNotificationConfig.setSmtpPort(KAppServerConstantsHelper.getSMTPRelayPort());
                    emailNotificationConfig.setFromAddress(KAppServerConstantsHelper.getControllerEmail());
                    emailNotificationConfig.setSecureConnectionNever(false);
                    emailNotificationConfig.setSecureConnectionSSL(false);
                    emailNotificationConfig.setSecureConnectionTLSAlways(false);
                    emailNotificationConfig.setSecureConnectionTLSIfAvail(false);
                    emailNotificationConfig.setEmailUser(accountOwner.getEmail());
                    userManager.sendUserPasswordResetTokenEmail(emailNotificationConfig, accountOwner.getEmail(), accountOwnerUserEntity.getAccount().getId(), accountOwnerUserEntity.getId());
                } else {
                    logger.log(Level.WARNING, "ID000064 Password reset email discarded. User: " + accountOwner.getName() + "doesn't belong account:" + account.getName());
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "ID000064 Error sending email to " + accountOwner.getName() + "@" + account.getName() + " for password reset." + e.getMessage());
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public SecurityProviderType getSecurityProviderForAccount(
            String accountName) throws ServerException {

        // Reads from the metadata cache. Empty names and unknown accounts return null, while a
        // stored provider name that is not a SecurityProviderType constant makes valueOf throw
        // IllegalArgumentException.
        if (StringUtils.isEmpty(accountName)) {
            return null;
        }
        final AccountProto.Account account = entityCache.getAccountByName(accountName);
        if (account == null) {
            return null;
        }
        return SecurityProviderType.valueOf(account.getSecurityProviderType());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getAccountIdByName(String accountName) {

        // -1 is returned both for an empty name and for an account the cache does not know.
        if (StringUtils.isEmpty(accountName)) {
            return -1L;
        }
        final AccountProto.Account account = entityCache.getAccountByName(accountName);
        if (account == null) {
            return -1L;
        }
        return account.getId();
    }

    /**
     * Updates the EUM account name of the current account.
     */
    @Override
    public void setEumAccountName(String eumAccountName) throws ServerException {
        // Requires the system role, or CONFIG on the account type without a specific id;
        // setEUMCloudLicenseKey below uses the same check.
        if (!(UserLoginContext.isSystemRole() || permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG, false))) {
            throw new PermissionException(
                    "Current user does not have access to this method.");
        }
        setEumAccountNameInternal(eumAccountName);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    void setEumAccountNameInternal(String eumAccountName) throws ServerException {
        AccountEntity account = _getCurrentAccount();
        long accountId = account.getId();
        account.setEumAccountName(eumAccountName);
        eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                account.getId(), account.getName(), false));
        appMgr.invalidateEUMCloudRegistrationStateAfterTXCompletionForAccount(accountId);
    }

    @Override
    public void setEUMCloudLicenseKey(String eumCloudLicenseKey) throws ServerException {
        if (!(UserLoginContext.isSystemRole() || permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG, false))) {
            throw new PermissionException(
                    "Current user does not have access to this method.");
        }
        setEUMCloudLicenseKeyInternal(eumCloudLicenseKey);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    void setEUMCloudLicenseKeyInternal(String eumCloudLicenseKey) throws ServerException {
        AccountEntity account = _getCurrentAccount();
        long accountId = account.getId();
        account.setEUMCloudLicenseKey(eumCloudLicenseKey);
        eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                account.getId(), account.getName(), false));
        appMgr.invalidateEUMCloudRegistrationStateAfterTXCompletionForAccount(accountId);
    }

    @Override
    public Account getAccountWithAPMLicensingById(long accountId) throws ServerException {
        checkSystemUser();
        return addAPMLicensingToAccountDTO(_getById(accountId, null));
    }

    @Override
    public Account updateAccountWithAPMLicensing(Account account) throws ServerException {
        checkSystemUser();
        return updateAccountWithAPMLicensingInternal(account);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Account updateAccountWithAPMLicensingInternal(Account account) throws ServerException {
        // Goes through the proxy so updateAccount's system-role check applies. License modules are
        // then written from the caller's DTO, not the updated one, and the returned DTO is filled
        // with the counts read back from licenseModules.
        Account updatedAccount = myself.updateAccount(account);
        setProperties(account, updatedAccount.getId());

        return addAPMLicensingToAccountDTO(updatedAccount);
    }

    @Override
    public Account createAccountWithAPMLicensing(Account account, User accountAdmin) throws ServerException {
        checkSystemUser();
        return createAccountWithAPMLicensingInternal(account, accountAdmin);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Account createAccountWithAPMLicensingInternal(Account account, User accountAdmin) throws ServerException {
        // Same pattern for creation: the account is created first so its id exists, and the
        // license modules are then attached to that id.
        Account createdAccount = myself.createAccount(account, accountAdmin);
        setProperties(account, createdAccount.getId());
        return addAPMLicensingToAccountDTO(createdAccount);
    }

    // Writes one license module for each agent type whose unit count is positive. LITE accounts
    // first have their counts replaced by the fixed LITE values.
    private void setProperties(Account account, long accountId) {
        checkAndSetLiteLicenseUnits(account);
        setLicensingProperties(account, "APM", account.getNumberOfApmAgentLicenseUnits(), accountId);
        setLicensingProperties(account, "JAVA", account.getNumberOfAppAgentLicenseUnits(), accountId);
        setLicensingProperties(account, "DATABASE", account.getNumberOfDBCollectorLicenseUnits(), accountId);
        setLicensingProperties(account, "DOT_NET", account.getNumberOfDotNetLicenseUnits(), accountId);
        setLicensingProperties(account, "MACHINE_AGENT", account.getNumberOfMachineAgents(), accountId);
        setLicensingProperties(account, "NATIVE_SDK", account.getNumberOfNativeSDKLicenseUnits(), accountId);
        setLicensingProperties(account, "NATIVE_WEB_SERVER", account.getNumberOfNativeWebServerLicenseUnits(), accountId);
        setLicensingProperties(account, "GOLANG_SDK", account.getNumberOfGolangSDKLicenseUnits(), accountId);
        setLicensingProperties(account, "WMB_AGENT", account.getNumberOfWMBAgentLicenseUnits(), accountId);
        setLicensingProperties(account, "NODEJS", account.getNumberOfNodeJsLicenseUnits(), accountId);
        setLicensingProperties(account, "PHP", account.getNumberOfPhpNetLicenseUnits(), accountId);
        setLicensingProperties(account, "PYTHON", account.getNumberOfPythonLicenseUnits(), accountId);
    }

    // Only AccountEdition.LITE is affected, not AZURE_LITE, and any counts the caller sent are
    // overwritten.
    private void checkAndSetLiteLicenseUnits(Account account) {
        if (account.getEdition() != AccountEdition.LITE) {
            return;
        }
        account.setNumberOfApmAgentLicenseUnits(LiteConstants.getLicenseUnitsForLite("APM"));
        account.setNumberOfAppAgentLicenseUnits(LiteConstants.getLicenseUnitsForLite("JAVA"));
        account.setNumberOfDBCollectorLicenseUnits(LiteConstants.getLicenseUnitsForLite("DATABASE"));
        account.setNumberOfDotNetLicenseUnits(LiteConstants.getLicenseUnitsForLite("DOT_NET"));
        account.setNumberOfMachineAgents(LiteConstants.getLicenseUnitsForLite("MACHINE_AGENT"));
        account.setNumberOfNativeSDKLicenseUnits(LiteConstants.getLicenseUnitsForLite("NATIVE_SDK"));
        account.setNumberOfGolangSDKLicenseUnits(LiteConstants.getLicenseUnitsForLite("GOLANG_SDK"));
        account.setNumberOfWMBAgentLicenseUnits(LiteConstants.getLicenseUnitsForLite("WMB_AGENT"));
        account.setNumberOfNativeWebServerLicenseUnits(LiteConstants.getLicenseUnitsForLite("NATIVE_WEB_SERVER"));
        account.setNumberOfNodeJsLicenseUnits(LiteConstants.getLicenseUnitsForLite("NODEJS"));
        account.setNumberOfPhpNetLicenseUnits(LiteConstants.getLicenseUnitsForLite("PHP"));
        account.setNumberOfPythonLicenseUnits(LiteConstants.getLicenseUnitsForLite("PYTHON"));
        account.setNumberOfNetVizAgents(LiteConstants.getLicenseUnitsForLite("NETVIZ"));
    }

    private void setLicensingProperties(Account account, String licenseModuleType, int numberOfLicenseUnits, long accountId) {
        // A zero or negative count writes nothing, so an existing module of that type is left as
        // it was.
        if (numberOfLicenseUnits > 0) {
            // A missing edition defaults to ENTERPRISE. Example: 10 JAVA units yield a FIXED JAVA
            // module whose maximum and current count are both 10 and which expires with the
            // account, so the account needs an expiration date whenever any count is positive.
            AccountEdition edition = account.getEdition() == null ? AccountEdition.ENTERPRISE : account.getEdition();
            final AccountLicenseModule licenseModule = new AccountLicenseModuleBuilder()
                    .type(licenseModuleType)
                    .licensingModel(LicenseModel.FIXED)
                    .maxNumberOfLicenses(numberOfLicenseUnits)
                    .numberOfLicenses(numberOfLicenseUnits)
                    .expiryDate(account.getExpirationDate().getTime())
                    .edition(LicenseModuleHelper.toLicenseModuleEdition(edition))
                    .create();
            // A failure for one module is logged and swallowed, so the remaining types are still
            // written and the caller is not told.
            try {
                licenseModules.createOrUpdate(accountId, licenseModule);
            } catch (ServerException e) {
                String message =
                        account.getName() + " " + licenseModuleType + " " + numberOfLicenseUnits + "could not set";
                logger.log(Level.SEVERE, message, e);
            }
        }
    }

    // NETVIZ units come from the module's maximum count, or 0 when no module exists; a null DTO
    // passes through as null.
    private Account addNetVizLicensingToAccountDTO(Account account) {
        if (account == null) {
            return null;
        }
        final com.google.common.base.Optional<AccountLicenseModule> netVizLicenseModule =
                licenseModules.get(account.getId(), "NETVIZ");
        final int licenseUnits =
                netVizLicenseModule.isPresent() ? netVizLicenseModule.get().getMaxNumberOfLicenses() : 0;
        account.setNumberOfNetVizAgents(licenseUnits);
        return account;
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @VisibleForTesting
    protected Account addAPMLicensingToAccountDTO(Account account) {
        if (account == null) {
            return null;
        }
        com.google.common.base.Optional<AccountLicenseModule> apmLicenseModule =
                licenseModules.get(account.getId(), "NATIVE_SDK");
        int licenseUnits;
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfNativeSDKLicenseUnits(licenseUnits);

        apmLicenseModule = licenseModules.get(account.getId(), "NATIVE_WEB_SERVER");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfNativeWebServerLicenseUnits(licenseUnits);

        apmLicenseModule = licenseModules.get(account.getId(), "GOLANG_SDK");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfGolangSDKLicenseUnits(licenseUnits);

        apmLicenseModule = licenseModules.get(account.getId(), "WMB_AGENT");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfWMBAgentLicenseUnits(licenseUnits);

        apmLicenseModule = licenseModules.get(account.getId(), "DATABASE");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfDBCollectorLicenseUnits(licenseUnits);

        apmLicenseModule = licenseModules.get(account.getId(), "DOT_NET");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfDotNetLicenseUnits(licenseUnits);

        apmLicenseModule = licenseModules.get(account.getId(), "PHP");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfPhpNetLicenseUnits(licenseUnits);

        apmLicenseModule = licenseModules.get(account.getId(), "PYTHON");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfPythonLicenseUnits(licenseUnits);

        apmLicenseModule = licenseModules.get(account.getId(), "JAVA");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfAppAgentLicenseUnits(licenseUnits);

        apmLicenseModule = licenseModules.get(account.getId(), "NODEJS");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfNodeJsLicenseUnits(licenseUnits);

        apmLicenseModule = licenseModules.get(account.getId(), "MACHINE_AGENT");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfMachineAgents(licenseUnits);


        apmLicenseModule = licenseModules.get(account.getId(), "APM");
        if (apmLicenseModule.isPresent()) {
            licenseUnits = apmLicenseModule.get().getMaxNumberOfLicenses();
        } else {
            licenseUnits = 0;
        }
        account.setNumberOfApmAgentLicenseUnits(licenseUnits);

        return account;
    }

    // Returns null without CONFIG_NOTIFICATIONS on the account type, or when no config is stored.
    // Otherwise it returns the stored config as a DTO, and getNotificationConfigForUI blanks its
    // email password afterwards.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    private NotificationConfig getNotificationConfigInternal() throws ServerException {
        if (!checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_NOTIFICATIONS, false)) {
            //Ensure the user has permission for this call, otherwise return null.
            return null;
        }
        NotificationConfigEntity notificationConfig = _getCurrentAccount().getNotificationConfig();
        if (notificationConfig == null) {
            return null;
        }
        return notificationConfig.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NotificationConfig getNotificationConfig() throws ServerException {
        return getNotificationConfigInternal();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NotificationConfig getNotificationConfigForUI() throws ServerException {
        NotificationConfig notificationConfigBlankPasswd = getNotificationConfigInternal();
        if (notificationConfigBlankPasswd == null) {
            return null;
        }
        // The password is cleared on the DTO handed to the UI, not on the stored entity.
        notificationConfigBlankPasswd.setEmailPasswd("");
        return notificationConfigBlankPasswd;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NotificationConfig getNotificationConfigForScheduledReports() throws ServerException {

        if (!checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_SCHEDULED_REPORTS, true)) {
            //Ensure the user has permission for this call
            return null;
        }
        NotificationConfigEntity notificationConfigEntity = _getCurrentAccount().getNotificationConfig();
        if (notificationConfigEntity != null) {
            return notificationConfigEntity.toDTO();
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isNotificationConfigValid() throws ServerException {
        NotificationConfigEntity notificationConfig = _getCurrentAccount().getNotificationConfig();
        // Valid here means only that a config exists with a non-empty SMTP host; the valid flag
        // set by updateNotificationConfigInternal is not consulted.
        return null != notificationConfig && StringUtils.isNotEmpty(notificationConfig.getSmtpHost());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public NotificationConfig getNotificationConfig(String accountName) throws ServerException {
        // An unknown account name throws ObjectNotFoundException.
        AccountEntity accountEntity = _getAccountByName(accountName);
        if (accountEntity == null) {
            throw new ObjectNotFoundException(accountName + " not found");
        }
        NotificationConfigEntity notificationConfig = accountEntity.getNotificationConfig();
        if (notificationConfig == null) {
            return null;
        }
        if (!(UserLoginContext.isSystemRole() || permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, accountEntity.getId()), PermissionAction.CONFIG_NOTIFICATIONS, false))) {
            throw new PermissionException(
                    "Current user does not have access to this method.");
        }
        return getNotificationConfigInternal(notificationConfig);
    }

    public NotificationConfig getNotificationConfigInternal(NotificationConfigEntity notificationConfig) throws ServerException {
        return notificationConfig.toDTO();
    }

    @VisibleForTesting
    protected NotificationConfig updateNotificationConfigInternal(AccountEntity account, NotificationConfig config) throws ServerException {

        NotificationConfigEntity notificationConfigEntity = new NotificationConfigEntity();
        notificationConfigEntity.setUpdateFromNewEntity(true);
        notificationConfigEntity.fromDTO(config, getEntityManager());
        NotificationConfigEntity existingConfig = account.getNotificationConfig();

        if (existingConfig != null) {
            if (!existingConfig.equals(notificationConfigEntity)) {
                throw new IllegalObjectStateException("Invalid notification config id: " + config.getId());
            }
        } else {
            if (config.getId() > 0) {
                throw new IllegalObjectStateException("Invalid notification config id: " + config.getId());
            }
        }


        // Retain change properties
        final Collection<PropertyChangeEvent> changes = new ArrayList<>(notificationConfigEntity.getPropertyChanges());

        // merge returns a separate managed instance, so the property changes recorded on the
        // detached entity are copied first and set on the merged one, where the audit session can
        // see them.
        notificationConfigEntity = getEntityManager().merge(notificationConfigEntity);
        account.setNotificationConfig(notificationConfigEntity);

        notificationConfigEntity.setPropertyChanges(changes);
        auditLogService.attachAuditSession(notificationConfigEntity);

        // With the property unset and a non-null emailUser, testEmailConfig runs (unless testMode
        // is on) and the config is marked valid once that call returns. Without an emailUser,
        // valid means both the SMTP host and the port are set.
        if (Boolean.parseBoolean(System.getProperty(COM_APPDYNAMICS_VALIDATE_NOTIFICATION_CONFIG_ON_SAVE, "true")) &&
                config.getEmailUser() != null) {
            if (!testMode) {
                alertActionPlanManager.testEmailConfig(config, null);
            }
            notificationConfigEntity.setValid(true);
        } else {
            notificationConfigEntity.setValid(notificationConfigEntity.getSmtpHost() != null
                    && notificationConfigEntity.getSmtpPort() != null);
        }

        return notificationConfigEntity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public NotificationConfig updateNotificationConfig(NotificationConfig config) throws ServerException {

        // Requires CONFIG_NOTIFICATIONS on the account type. The current account is attached to
        // the audit session before its config is replaced.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG_NOTIFICATIONS, true);
        AccountEntity currentAccount = _getCurrentAccount();
        auditLogService.attachAuditSession(currentAccount);
        return updateNotificationConfigInternal(currentAccount, config);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public NotificationConfig updateNotificationConfig(String accountName, NotificationConfig config) throws ServerException {
        checkSystemUser();
        // System-role variant for a named account; unlike the current-account version, it attaches
        // no audit session to the account.
        AccountEntity accountEntity = _getEntityByName(accountName, null);
        if (accountEntity == null) {
            throw new ObjectNotFoundException(accountName + " not found");
        }

        return updateNotificationConfigInternal(accountEntity, config);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Optional<Account> getByAccountKey(String accountKey) {
        return accountDao.findByAccountKey(accountKey).map(AEntity::toDTO);
    }

    /**
     * Returns the current account details. If the current user may not view them, a reduced copy of the
     * account is returned that includes secure data (access key, global account name...).
     *
     * @throws ServerException
     * @Deprecated Use AccountManagerBean.getCurrentAccountDetails() or AccountManagerBean.getCurrentAccountSummary() instead
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public Account getCurrentAccount() throws ServerException {
        return getCurrentAccount(true);
    }

    /**
     * Returns the current account details. If the current user may not view them, a reduced copy of the
     * account is returned without secure data (access key, global account name...).
     *
     * @throws ServerException
     * @Deprecated Use AccountManagerBean.getCurrentAccountDetails() or AccountManagerBean.getCurrentAccountSummary() instead
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public Account getCurrentAccountSafe() throws ServerException {
        return getCurrentAccount(false);
    }

    /**
     * Returns the current account details, or a reduced copy of the account if the current user may not
     * view them.
     *
     * @param returnSecureDataForUnauthorizedUsers whether the reduced copy includes secure data
     * @throws ServerException
     * @Deprecated Use AccountManagerBean.getCurrentAccountDetails() or AccountManagerBean.getCurrentAccountSummary() instead
     */
    @Deprecated
    private Account getCurrentAccount(boolean returnSecureDataForUnauthorizedUsers) throws ServerException {
        try {
            // Full details are fetched through the proxy, so getCurrentAccountDetails' permission
            // check applies. Any exception, a PermissionException included, falls through to
            // building the reduced copy below.
            return myself.getCurrentAccountDetails();
        } catch (Exception e) {

            logger.log(Level.FINE,
                    "Got exception retrieving full account details, continuing ..",
                    e);

            // Rebuilds the full DTO the same way getCurrentAccountDetailsInternal does, only to
            // copy selected fields from it.
            AccountEntity accountEntity = userAccountMgr.getCurrentAccount();
            Account dto = accountEntity.toDTO();
            ControllerLicenseChecker controller = ControllerLicenseChecker.getInstance();
            dto.setProperties(controller.getLicenseProperties(accountEntity.getId()));

            if (!configManager.isControllerMultiTenant()) {
                dto.setOriginalEmail(controller.getOriginalEmail());
                dto.setOriginalFirstName(controller.getOriginalFirstName());
                dto.setOriginalLastName(controller.getOriginalLastName());
                dto.setOriginalCompanyName(controller.getOriginalCompanyName());
            }
            // only return safe data
            Account safeDTO = new Account();
            // Identity, names, the controller URL, and the SAML login URL, logout URL and enabled
            // setting are copied; no other SAML fields are.
            safeDTO.setId(dto.getId());
            safeDTO.setVersion(dto.getVersion());
            safeDTO.setName(dto.getName());
            safeDTO.setDisplayName(dto.getDisplayName());
            safeDTO.setControllerURL(dto.getControllerURL());
            SAMLAuthenticationConfig samlAuthenticationConfig = dto.getSamlAuthenticationConfig();
            if (null != samlAuthenticationConfig) {
                SAMLAuthenticationConfig safeSamlAuthenticationConfig = new SAMLAuthenticationConfig();
                safeSamlAuthenticationConfig.setSamlLoginUrl(samlAuthenticationConfig.getSamlLoginUrl());
                safeSamlAuthenticationConfig.setSamlLogoutUrl(samlAuthenticationConfig.getSamlLogoutUrl());
                safeSamlAuthenticationConfig.setEnabled(samlAuthenticationConfig.isEnabled());
                safeDTO.setSamlAuthenticationConfig(safeSamlAuthenticationConfig);
            }

            safeDTO.setSecurityProvider(dto.getSecurityProvider());

            // true copies the key, access key, global and EUM names, event service key and
            // expiration date. false blanks them to empty strings with a null expiration, and
            // leaves the key unset.
            if (returnSecureDataForUnauthorizedUsers) {
                safeDTO.setKey(dto.getKey());
                safeDTO.setAccessKey(dto.getAccessKey());
                safeDTO.setGlobalAccountName(dto.getGlobalAccountName());
                safeDTO.setEumAccountName(dto.getEumAccountName());
                safeDTO.setEumEventServiceKey(dto.getEumEventServiceKey());
                safeDTO.setExpirationDate(dto.getExpirationDate());
            } else {
                safeDTO.setAccessKey("");
                safeDTO.setGlobalAccountName("");
                safeDTO.setEumAccountName("");
                safeDTO.setEumEventServiceKey("");
                safeDTO.setExpirationDate(null);
            }

            // Only is-trial and version come from the real license properties. Every count is
            // reported as "0", the EUM and mobile entries as null, and the private agent type as
            // "PA_NONE", whatever the actual license holds.
            Map<String, String> properties = NameValuePair.convertNameValuePairsToMap(dto.getProperties());
            Map<String, String> licenseDefaults = new HashMap<String, String>();
            licenseDefaults.put("is-trial", properties.get("is-trial"));
            licenseDefaults.put("version", properties.get("version"));
            licenseDefaults.put("no-of-php-agent-license-units", "0");
            licenseDefaults.put("no-of-db-agent-license-units", "0");
            licenseDefaults.put("no-of-native-web-server-license-units", "0");
            licenseDefaults.put("no-of-native-app-agent-license-units", "0");
            licenseDefaults.put("no-of-nodejs-agent-license-units", "0");
            licenseDefaults.put("no-of-machine-agents", "0");
            licenseDefaults.put("no-of-native-sdk-license-units", "0");
            licenseDefaults.put("no-of-golang-sdk-license-units", "0");
            licenseDefaults.put("no-of-wmb-agent-license-units", "0");
            licenseDefaults.put("no-of-python-app-agent-license-units", "0");
            licenseDefaults.put("no-of-db-agent-license-units", "0");
            licenseDefaults.put("no-of-app-agent-license-units", "0");
            licenseDefaults.put("no-of-dotnet-license-units", "0");
            licenseDefaults.put("eum-account-name", null);
            licenseDefaults.put("eum-license-key", null);
            licenseDefaults.put("eum-license-units", null);
            licenseDefaults.put("eum-license-allows-overages", null);
            licenseDefaults.put("mobile-license-type", null);
            licenseDefaults.put("mobile-license-units", null);
            licenseDefaults.put("mobile-license-allows-overages", null);
            licenseDefaults.put("transaction-analytics-volume-no-of-license-units", "0");
            licenseDefaults.put("transaction-analytics-retention-period-no-of-license-units", "0");
            licenseDefaults.put("log-analytics-volume-no-of-license-units", "0");
            licenseDefaults.put("log-analytics-retention-period-no-of-license-units", "0");
            licenseDefaults.put("synthetic-private-agent-license-type", "PA_NONE");
            licenseDefaults.put("synthetic-private-agent-license-units-allocated", "0");

            safeDTO.setProperties(NameValuePair.convertMap(licenseDefaults));
            safeDTO.setEdition(dto.getEdition());
            safeDTO.setStartDateOfTrial(dto.getStartDateOfTrial());
            safeDTO.setEndDateOfTrial(dto.getEndDateOfTrial());
            safeDTO.setOriginalEmail(dto.getOriginalEmail());
            safeDTO.setOriginalFirstName(dto.getOriginalFirstName());
            safeDTO.setOriginalLastName(dto.getOriginalLastName());
            safeDTO.setOriginalCompanyName(dto.getOriginalCompanyName());
            safeDTO.setEumCloudLicenseKey(null);
            safeDTO.setLicensedForEum(dto.isLicensedForEum());
            safeDTO.setLegacyEUMAccount(false);
            safeDTO.setRequireStrongPasswords(dto.isRequireStrongPasswords());
            // The EUM key is nulled, and the legacy-EUM and initialized-with-licenses flags are
            // forced false, regardless of the stored values.
            safeDTO.setInitializedWithLicenses(false);

            return safeDTO;
        }
    }

    @Override
    public Account getCurrentAccountDetails() throws ServerException {
        // Any one of the system role, ADMINISTER_LICENSE, VIEW or ADMINISTER_RBAC on the account
        // type is enough.
        if (!(UserLoginContext.isSystemRole() ||
                checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_LICENSE, false) ||
                checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.VIEW, false) ||
                checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.ADMINISTER_RBAC, false))) {
            throw new PermissionException(
                    "Current user does not have access to current account details.");
        }
        return getCurrentAccountDetailsInternal();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    protected Account getCurrentAccountDetailsInternal() throws ServerException {
        // Returns the entity's DTO with license properties from the license checker. In
        // single-tenant mode, the checker's original contact fields replace the ones stored on the
        // account.
        AccountEntity accountEntity = userAccountMgr.getCurrentAccount();

        Account dto = accountEntity.toDTO();
        ControllerLicenseChecker controller = ControllerLicenseChecker.getInstance();
        dto.setProperties(controller.getLicenseProperties(accountEntity.getId()));

        if (!configManager.isControllerMultiTenant()) {
            dto.setOriginalEmail(controller.getOriginalEmail());
            dto.setOriginalFirstName(controller.getOriginalFirstName());
            dto.setOriginalLastName(controller.getOriginalLastName());
            dto.setOriginalCompanyName(controller.getOriginalCompanyName());
        }

        return dto;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getCurrentGlobalAccountName() throws ServerException {
        AccountEntity entity = userAccountMgr.getCurrentAccount();

        return entity.getGlobalAccountName();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getControllerUrlForAccount(String accountName) throws ServerException {
        AccountEntity accountEntity = _getEntityByName(accountName, null);
        if (accountEntity == null) {
            throw new IllegalObjectStateException("Account " + accountName + " not found.");
        }

        // An account without its own URL falls back to the server-wide controller URL. Unknown
        // names throw IllegalObjectStateException rather than ObjectNotFoundException.
        return accountEntity.getControllerURL() == null ? KAppServerConstantsHelper.getControllerUrl()
                : accountEntity.getControllerURL();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getControllerUrlForCurrentAccount() throws ServerException {
        AccountEntity currentAccount = getUserAccountManager().getCurrentAccount();
        // Blank URLs, as well as null ones, fall back to the server-wide URL, unlike
        // getControllerUrlForAccount, which tests only for null.
        if (currentAccount != null && !StringUtil.isBlank(currentAccount.getControllerURL())) {
            return currentAccount.getControllerURL();
        }
        return KAppServerConstantsHelper.getControllerUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountSummary getCurrentAccountSummary() throws ServerException {
        // The summary carries only the id, name, display name and controller URL.
        AccountEntity entity = userAccountMgr.getCurrentAccount();
        AccountSummary accountSummary = new AccountSummary();
        accountSummary.setId(entity.getId());
        accountSummary.setName(entity.getName());
        accountSummary.setDisplayName(entity.getDisplayName());
        accountSummary.setControllerURL(entity.getControllerURL());

        return accountSummary;
    }

    @Override
    protected void setCustomUpdateProperties(AccountEntity entity,
                                             Account object, AccountEntity existingEntity)
            throws ServerException {

        // After the base class's handling, the access key, notification config, SAML and LDAP
        // settings are restored from the stored entity, so updateAccount cannot change them.
        // updateAccessKey and updateNotificationConfig are the paths for changing the first two.
        super.setCustomUpdateProperties(entity, object, existingEntity);

        entity.setAccessKeyInPlainText(existingEntity
                .getAccessKeyInPlainText());
        entity.setNotificationConfig(existingEntity.getNotificationConfig());
        entity.setSamlAuthenticationConfig(existingEntity.getSamlAuthenticationConfig());
        entity.setLdapConfiguration(existingEntity.getLdapConfiguration());
    }

    @Override
    protected void validateOnUpdate(Account object,
                                    AccountEntity existingEntity) throws ServerException {

        super.validateOnUpdate(object, existingEntity);

        // Base validation runs first, and the system account is then refused.
        // updateAccessKeyInternal reuses this check with a null DTO.
        if (existingEntity.isSystemAccount()) {
            throw new IllegalOperationException(
                    "Cannot update the system account");
        }
    }

    @Override
    protected void validateOnDelete(AccountEntity entity)
            throws ServerException {
        super.validateOnDelete(entity);

        // The system account is refused for deletion, on top of the base checks.
        if (entity.isSystemAccount()) {
            throw new IllegalOperationException(
                    "Cannot delete the system account");
        }
    }

    @Override
    public Account updateAccessKey(long accountId) throws ServerException {
        checkSystemUser();
        return updateAccessKeyInternal(accountId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    protected Account updateAccessKeyInternal(long accountId) throws ServerException {

        // Loads an active account only; the system account is then rejected by validateOnUpdate.
        AccountEntity account = getConfigEntity(accountId, null);
        if (account == null) {
            throw new ObjectNotFoundException(
                    "Account not found with account id:" + accountId);
        }

        validateOnUpdate(null, account);

        // Sets a new random access key and recomputes the agent user's hash from it, since
        // createAgentUser made the access key that user's password; the old key no longer matches
        // the stored hash.
        account.setAccessKeyInPlainText(UUID.randomUUID().toString());
        userManager.getAgentUser(account.getId())
                .setHashedPassword(PasswordHashingUtil.hashPassword(account.getAccessKeyInPlainText(), IPasswordHasher.Algorithm.PBKDF2_ALGORITHM));

        eventProcessor.enqueueEvent(new AccountLifecycleEvent(ApplicationMetricTreeEventType.UPDATE,
                account.getId(), account.getName(), false));

        final Account accountDto = account.toDTO();
        registerUpdateMdsAccountEntityTransactionListener(accountDto);
        return accountDto;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountProfile getCurrentAccountProfile() throws ServerException {

        // -1 as the timestamp makes getAccountProfileInternalFromProto return a profile unless the
        // stored timestamp is itself -1.
        return getCurrentAccountProfile(-1);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountProfile getCurrentAccountProfile(long timestamp) throws ServerException {
        AccountProto.Account account = _getCurrentAccountProto();
        return getAccountProfileInternalFromProto(timestamp, account);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountProto.Account getCurrentAccountProto() throws UnauthorizedAccessException {
        return _getCurrentAccountProto();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountProfile getAccountProfile(long accountId, long timestamp) throws ServerException {

        checkSystemUser();

        AccountEntity account = getConfigEntity(accountId, null);
        if (account == null) {
            throw new ObjectNotFoundException("Account not found with account id:" + accountId);
        }

        return getAccountProfileInternal(timestamp, account);
    }

    private AccountProfile getAccountProfileInternalFromProto(long timestamp, AccountProto.Account account) {

        // Returns null when the caller's timestamp equals the account's, letting clients skip
        // unchanged profiles. For example, a client that last saw 5000 gets null until the account
        // timestamp changes.
        if (account.getTimestamp() == timestamp) {
            return null;
        }

        // The edition string, when present, is parsed into an AccountEdition; the trial start and
        // end become Dates only when they are set in the proto.
        final AccountEdition accountEdition = AccountEdition.parseEdition((account.hasAccountEdition() ? account.getAccountEdition() : null));

        final AccountProfile accountProfile = getProfileFromAccountEdition(accountEdition, account.getId());
        accountProfile.setTimestamp(account.getTimestamp());

        accountProfile.setStartDateOfTrial(ClockUtilsHelper.getDateFromLong(
                (account.hasStartDateOfTrial() ? Long.valueOf(account.getStartDateOfTrial()) : null)));
        accountProfile.setEndDateOfTrial(ClockUtilsHelper.getDateFromLong(
                (account.hasEndDateOfTrial() ? Long.valueOf(account.getEndDateOfTrial()) : null)));

        return accountProfile;
    }

    private AccountProfile getProfileFromAccountEdition(AccountEdition accountEdition, long accountId) {
        // A null edition yields no profile.
        if (accountEdition == null) {
            return null;
        }

        if (!configManager.isControllerMultiTenant()) {
            // in single tenant mode we get the edition from the license file, so use that instead of the edition from the DB
            final AccountEdition controllerAccountEdition = ControllerLicenseChecker.getInstance().getAccountEdition(accountId);
            // When the license checker has no edition, the stored one is kept.
            accountEdition = controllerAccountEdition != null ? controllerAccountEdition : accountEdition;
        }
        return AccountProfileFactory.createAccountProfile(accountEdition);
    }

    // This needs to be exposed for Testing
    @VisibleForTesting
    protected AccountProfile getAccountProfileInternal(long timestamp, AccountEntity accountEntity) {
        // Same not-modified rule as the proto variant, but working from the entity's own edition
        // and trial dates.
        if (timestamp == accountEntity.getTimestamp()) {
            return null;
        }

        final AccountEdition accountEdition = accountEntity.getEdition();
        final AccountProfile accountProfile = getProfileFromAccountEdition(accountEdition, accountEntity.getId());
        accountProfile.setTimestamp(accountEntity.getTimestamp());
        accountProfile.setStartDateOfTrial(ClockUtilsHelper.getDateFromLong(accountEntity.getStartDateOfTrial()));
        accountProfile.setEndDateOfTrial(ClockUtilsHelper.getDateFromLong(accountEntity.getEndDateOfTrial()));
        return accountProfile;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getAccountIdByKey(String accountKey) throws ObjectNotFoundException {
        // Returns the first matching id. An unknown key throws ObjectNotFoundException instead of
        // returning a sentinel like getAccountIdByName's -1.
        final Query query = getEntityManager().createQuery(FIND_ACCOUNT_ID_BY_KEY);
        query.setParameter("accountKey", accountKey);
        final List<Long> results = (List<Long>) query.getResultList();

        if (results.isEmpty()) {
            throw new ObjectNotFoundException("Cannot find an account with account key: " + accountKey);
        }

        return results.get(0);
    }

    @Override
    public AccountEntity updateControllerURL(String accountName, String controllerURL) throws ServerException {
        // Non-system callers may change only their own account, matched on name ignoring case, and
        // they need CONFIG; a null name is refused.
        if (!UserLoginContext.isSystemRole()) {
            if (accountName == null
                    || !accountName.equalsIgnoreCase(_getCurrentAccountName())
                    || !permissionManager.checkPermission(
                    new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG, false)) {
                throw new PermissionException("Current user does not have access to this method.");
            }
        }
        return updateControllerURLInternal(accountName, controllerURL);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    AccountEntity updateControllerURLInternal(String accountName, String controllerURL) throws ServerException {
        Account account = getAccountByNameInternal(accountName);
        account.setControllerURL(controllerURL);
        return updateConfigEntity(account);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public Account updateControllerURLWithRetry(final String accountName, final String controllerURL) throws ServerException {
        // Each attempt calls updateControllerURL through the proxy, so the permission check and a
        // new transaction apply to every attempt; this method itself runs with no transaction
        // (NEVER).
        final IEntityUpdateStrategy<AccountEntity> strategy = new AEntityUpdateStrategy<AccountEntity>("Could not update account name " +
                accountName) {
            @Override
            public AccountEntity doEntityUpdate() throws ServerException {
                return myself.updateControllerURL(accountName, controllerURL);
            }
        };
        // The entity from the attempt the helper finally returns is converted to a DTO.
        final AccountEntity entity = optimisticLockRecoveryHelper.doEntityUpdate(strategy);
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setStrongPasswordsRequiredForCurrentAccount(boolean required) throws ServerException {
        AccountEntity currentAccount = _getCurrentAccount();
        // Requires ADMINISTER_RBAC on the current account's id. The same flag is what
        // areStrongPasswordsRequiredForCurrentAccount reports and what createAccountOwner checks
        // on a new account.
        checkPermission(new EntityDefinition(EntityType.ACCOUNT, currentAccount.getId()), PermissionAction.ADMINISTER_RBAC, true);
        currentAccount.setRequireStrongPasswords(required);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean areStrongPasswordsRequiredForCurrentAccount() throws ServerException {
        return getCurrentAccountEntity().isRequireStrongPasswords();
    }

    private AccountEntity internalGetAccountById(long accountId, boolean throwException, boolean deletedOrToPurge)
            throws ServerException {

        // deletedOrToPurge chooses between the lookup that also finds deleted or purge-marked
        // accounts and the plain lookup.
        AccountEntity account = (deletedOrToPurge) ? getConfigEntityDeletedOrForPurge(accountId, null)
                : getConfigEntity(accountId, null);
        if (throwException && account == null) {
            throw new ObjectNotFoundException("Invalid accountId " + accountId + " is specified");
        }
        return account;
    }

    @Override
    public AccountEntity internalGetAccountDeletedById(long accountId, boolean throwException)
            throws ServerException {
        return internalGetAccountById(accountId, throwException, true);
    }

    @Override
    public AccountEntity internalGetAccountById(long accountId, boolean throwException) throws ServerException {
        return internalGetAccountById(accountId, throwException, false);
    }

    @Override
    public AccountEntity getCurrentAccountEntity() throws UnauthorizedAccessException {
        // A NoResultException from the current-account lookup becomes UnauthorizedAccessException,
        // so a session without a resolvable account is treated as unauthenticated.
        try {
            return _getCurrentAccount();
        } catch (NoResultException e) {
            throw new UnauthorizedAccessException("Could not authenticate.");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountKeysInfo getCurrentAccountKeysInfo() throws ServerException {
        // Returns the plain-text access key together with the EUM names and keys and the global
        // name, always for the current account.
        final AccountEntity currentAccountEntity = getCurrentAccountEntity();
        AccountKeysInfo accountKeysInfo = new AccountKeysInfo();
        accountKeysInfo.setEumAccountName(currentAccountEntity.getEumAccountName());
        accountKeysInfo.setEumCloudLicenseKey(currentAccountEntity.getEUMCloudLicenseKey());
        accountKeysInfo.setEumEventServiceKey(currentAccountEntity.getEUMEventServiceKey());
        accountKeysInfo.setAccessKey(currentAccountEntity.getAccessKeyInPlainText());
        accountKeysInfo.setGlobalAccountName(currentAccountEntity.getGlobalAccountName());
        return accountKeysInfo;
    }

    @Override
    public @TransactionAttribute(TransactionAttributeType.REQUIRED)
    Account getAccountByIdInternal(long accountId) throws ServerException {
        return internalGetAccountById(accountId, true).toDTO();
    }

    @Override
    public @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    AccountProto.Account getAccountProtoByIdInternal(long accountId) throws ServerException {
        return internalGetAccountById(accountId, true).toProto();
    }

    @Override
    public @TransactionAttribute(TransactionAttributeType.REQUIRED)
    boolean upgradeEncryptionScheme(String newEncryptionScheme) throws ServerException {
        boolean upgradeSuccessful = true;
        // The parameter is bound to "scs", so accounts already on that scheme are skipped.
        Query query = getEntityManager().createQuery(FIND_ALL_ACCOUNTS_NOT_USING_SCS);
        query.setParameter("encryptionScheme", "scs");
        List<AccountEntity> accountsList = query.getResultList();
        logger.info("Upgrading All Accounts to new encryption scheme: " + newEncryptionScheme + " No of Old Accounts found: " + accountsList.size());
        boolean merge = false;
        for (AccountEntity accountEntity : accountsList) {
            logger.info("Found AccountEntity with Id: " + accountEntity.getId() + " AccessKey: <ENCRYPTED - check DB> EncryptionScheme: "
                    + accountEntity.getEncryptionScheme());
            try {
                // Each entity is merged and queued for an MDS update after commit. A
                // RuntimeException on one account marks the run unsuccessful, but the loop
                // continues with the rest.
                getEntityManager().merge(accountEntity);
                registerUpdateMdsAccountEntityTransactionListener(accountEntity.toDTO());
                merge = true;
            } catch (RuntimeException runtimeException) {
                upgradeSuccessful = false;
                logger.log(Level.WARNING, "Failed to upgrade AccountEntity with new EncryptionScheme " + newEncryptionScheme, runtimeException);
            }
        }
        // Flushes once, and only if at least one merge succeeded. A flush failure also makes the
        // result false, so true means every merge and the flush went through.
        if (merge) {
            try {
                getEntityManager().flush();
            } catch (RuntimeException runtimeException) {
                upgradeSuccessful = false;
                logger.log(Level.WARNING, "Failed to flush() upgrade operation for AccountEntity with new EncryptionScheme " +
                        newEncryptionScheme, runtimeException);
            }
        }
        return upgradeSuccessful;
    }

    @VisibleForTesting
    protected void deleteFromMds(final Account account) throws UnauthorizedAccessException, PermissionException, IllegalOperationException {
        // Only queues work: the DELETE journal entry, carrying the DTO's version, key and id, is
        // added after a successful commit, so a rolled-back delete never reaches MDS.
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                MdsDualWriteJournal journal = new MdsDualWriteJournal(account.getVersion(), account.getKey(), EntityType.ACCOUNT, account.getId(), JournalOperationType
                        .DELETE, null);
                mdsDualWriteJournalManager.addJournal(journal);
            }
        });
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void enableMdsTransactionConfigForNewApps(long accountId) throws ServerException {
        AccountEntity account = internalGetAccountById(accountId, true);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.ACCOUNT, account.getId());
        checkPermission(entityDefinition, PermissionAction.MDS_ADMIN, true);

        mdsFlags.setFlagValue("transaction.config.enabled.for.new.apps", entityDefinition, Boolean.TRUE.toString());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void enableMdsBackendConfigForNewApps(long accountId) throws ServerException {
        // Does nothing at all when the backend config v2 flag is off, returning before the account
        // is even looked up.
        if (!controllerFlags.isBackendConfigV2Enabled()) {
            return;
        }
        AccountEntity account = internalGetAccountById(accountId, true);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.ACCOUNT, account.getId());
        checkPermission(entityDefinition, PermissionAction.MDS_ADMIN, true);

        mdsFlags.setFlagValue("backend.config.enabled.for.new.apps", entityDefinition, Boolean.TRUE.toString());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void disableMdsTransactionConfigForNewApps(long accountId) throws ServerException {
        AccountEntity account = internalGetAccountById(accountId, true);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.ACCOUNT, account.getId());
        checkPermission(entityDefinition, PermissionAction.MDS_ADMIN, true);

        mdsFlags.setFlagValue("transaction.config.enabled.for.new.apps", entityDefinition, Boolean.FALSE.toString());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void disableMdsBackendConfigForNewApps(long accountId) throws ServerException {
        AccountEntity account = internalGetAccountById(accountId, true);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.ACCOUNT, account.getId());
        checkPermission(entityDefinition, PermissionAction.MDS_ADMIN, true);

        mdsFlags.setFlagValue("backend.config.enabled.for.new.apps", entityDefinition, Boolean.FALSE.toString());
    }

    private void setMdsConfigValidationTag(EntityDefinition entityDefinition, final AccountEntity accountEntity, final Boolean flag) {
        // Writes the same boolean twice: once as an MDS flag keyed by the account, and once as a
        // tag on the MDS account, addressed by the account key.
        mdsFlags.setFlagValue("transaction.config.validation.enabled", entityDefinition, flag.toString());

        CommonModel.Tag.Builder tag = CommonModel.Tag.newBuilder();
        // the account tag the transaction config service reads (ValidationManagerImpl)
        tag.setName("config.validation.enabled");
        tag.setValue(flag.toString());
        mdsAccountDualWriteResource.addOrUpdateTag(tag.build(), accountEntity.getKey());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void enableMdsConfigValidationForAccount(long accountId) throws ServerException {
        final AccountEntity accountEntity = internalGetAccountById(accountId, true);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.ACCOUNT, accountEntity.getId());
        checkPermission(entityDefinition, PermissionAction.MDS_ADMIN, true);

        setMdsConfigValidationTag(entityDefinition, accountEntity, Boolean.TRUE);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void disableMdsConfigValidationForAccount(long accountId) throws ServerException {
        AccountEntity account = internalGetAccountById(accountId, true);
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.ACCOUNT, account.getId());
        checkPermission(entityDefinition, PermissionAction.MDS_ADMIN, true);

        setMdsConfigValidationTag(entityDefinition, account, Boolean.FALSE);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateAccountWithSecurityProviderType(long accountId, final SecurityProviderType securityProviderType) throws ServerException {
            // Goes through getAccountById, so the caller needs the system role or VIEW on the
            // account, and then through updateAccountInternal with its license-edition validation.
            Account accountDTO = getAccountById(accountId);
            accountDTO.setSecurityProvider(securityProviderType);
            updateAccountInternal(accountDTO);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Optional<String> getEncryptionSchemeByAccountName(String name) {
        // A null name is rejected up front rather than passed on to the DAO.
        if (name == null) {
            throw new IllegalArgumentException("Account name cannot be null.");
        }
        return accountDao.getEncryptionSchemeByAccountName(name);
    }

    private void registerCreateMdsAccountEntityTransactionListener(final AccountEntity accountEntity, final AccountRole[] accountRoles, UserEntity owner, UserEntity agentUser, UserEntity supportUser) {
        // Roles, users and the account are turned into DTOs now, inside the transaction, because
        // the listener runs after commit, when the entities may already be detached.
        final List<AccountRole> roleDTOs = new ArrayList<>(accountRoles.length);
        Collections.addAll(roleDTOs, accountRoles);
        final User accountOwnerCopy = owner.toDTO();
        final User agentUserCopy = agentUser.toDTO();
        final User supportUserCopy = supportUser.toDTO();

        final Account dto = accountEntity.toDTO();

        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                // Identity records for the three users are created first. Default RBAC entities
                // and config rules are created under the MDS account's id and name only when
                // createMdsEntity returns an account; a null result is logged and those steps are
                // skipped.
                identityManager.createIdentityEntity(IdentityType.USER, Long.toString(accountOwnerCopy.getId()), accountOwnerCopy.getName());
                identityManager.createIdentityEntity(IdentityType.USER, Long.toString(agentUserCopy.getId()), agentUserCopy.getName());
                identityManager.createIdentityEntity(IdentityType.USER, Long.toString(supportUserCopy.getId()), supportUserCopy.getName());
                if (dto != null) {
                    final Model.Account account = (Model.Account) mdsAccountDualWriteResource.createMdsEntity(dto);
                    if (account == null) {
                        logger.severe("Failed to create account " + dto.getName() + " with id " + dto.getId() + " in MDS");
                    } else {
                        String mdsAccountId = account.getObjectReference().getId();

                        mdsRBACAdminService.createDefaultRbacEntitiesForAccount(new UuidEntityId(mdsAccountId), roleDTOs, accountOwnerCopy, agentUserCopy, supportUserCopy);
                        mdsConfigResource.createDefaultRulesForAccount(account.getName());
                    }
                }
            }
        });
    }

    // MDS receives the DTO as it was when this listener was registered, and only after commit.
    private void registerUpdateMdsAccountEntityTransactionListener(final Account account) {
        registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                mdsAccountDualWriteResource.updateMdsEntity(account);
            }
        });
    }

    @VisibleForTesting
    protected IUserAccountManager getUserAccountManager() {
        return userAccountMgr;
    }

    private AccountConfigurationEntity getAccountConfigurationByAccountId(long accountId) throws UnauthorizedAccessException,
            IllegalOperationException, PermissionException {
        // Requests originating from a timer skip the account check. Other callers must belong to
        // the system account or to the account they ask about.
        if (!RequestOrigin.isTimer()) {
            AccountEntity currentAccount = _getCurrentAccount();
            if (!currentAccount.isSystemAccount() && currentAccount.getId() != accountId) {
                throw new PermissionException("Current user is not authorized to access account :" + accountId);
            }
        }

        // A missing configuration row yields null.
        final Query query = getEntityManager().createQuery("select a from AccountConfigurationEntity a  where a.account.id = :accountId ");
        query.setParameter("accountId", accountId);
        try {
            return (AccountConfigurationEntity) query.getSingleResult();
        } catch (javax.persistence.NoResultException e) {
            return null;
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public String getProperty(long accountId, String propertyName) throws ServerException {
        AccountConfigurationEntity accountConfigEntity = getAccountConfigurationByAccountId(accountId);
        Map<String, String> properties = accountConfigEntity.getProperties();
        // Returns null when the property is absent.
        return properties.get(propertyName);
    }

    @Override
    public String putProperty(long accountId, String propertyName, String propertyValue) throws ServerException {
        // Non-system callers need CONFIG on this account id; removeProperty uses the same check.
        if (!UserLoginContext.isSystemRole()) {
            if (!permissionManager.checkPermission(
                    new EntityDefinition(EntityType.ACCOUNT, accountId), PermissionAction.CONFIG, false)) {
                throw new PermissionException("Current user does not have access to this method.");
            }
        }
        return putPropertyInternal(accountId, propertyName, propertyValue);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    String putPropertyInternal(long accountId, String propertyName, String propertyValue) throws ServerException {
        AccountConfigurationEntity accountConfigEntity = getAccountConfigurationByAccountId(accountId);
        Map<String, String> properties = accountConfigEntity.getProperties();
        // Returns the previous value, or null if there was none, per Map.put.
        return properties.put(propertyName, propertyValue);
    }

    @Override
    public String removeProperty(long accountId, String propertyName) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            if (!permissionManager.checkPermission(
                    new EntityDefinition(EntityType.ACCOUNT, accountId), PermissionAction.CONFIG, false)) {
                throw new PermissionException("Current user does not have access to this method.");
            }
        }
        return removePropertyInternal(accountId, propertyName);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> getAccountIdsMarkedForPurgeWithoutError() {
        return accountDao.getAccountIdsMarkedForPurgeWithoutError();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    String removePropertyInternal(long accountId, String propertyName) throws ServerException {
        AccountConfigurationEntity accountConfigEntity = getAccountConfigurationByAccountId(accountId);
        Map<String, String> properties = accountConfigEntity.getProperties();
        // Returns the removed value, or null when the property was absent.
        return properties.remove(propertyName);
    }

    // Guard used by the system-only entry points; any other caller gets PermissionException.
    private void checkSystemUser() throws PermissionException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("Current user does not have access to this method.");
        }
    }

    private void doAfterCreateCallBacks(long accountId) {
        // Handlers run in the set's iteration order, and an exception from one stops the rest.
        // Because this runs from an after-commit listener, the account stays created either way.
        for (IAccountLifeCycleCallBackHandler accountLifeCycleCallBackHandler : accountLifeCycleCallBackHandlers) {
            accountLifeCycleCallBackHandler.afterCreate(accountId);
        }
    }

    @VisibleForTesting
    protected void doBeforeDeleteCallBacks(long accountId) throws ServerException {
        // Runs inside the purge transaction before any account data is removed. An exception from
        // a handler propagates and fails that purge attempt, which purgeAccountWithRetry then
        // counts as a retry.
        for (IAccountLifeCycleCallBackHandler accountLifeCycleCallBackHandler : accountLifeCycleCallBackHandlers) {
            accountLifeCycleCallBackHandler.beforeDelete(accountId);
        }
    }

    @Override
    protected EntityManager getEntityManager() {
        return super.getEntityManager();
    }
}
