/*
 * Gives controller session beans shared helpers for the current request's account and identity,
 * entity validation, permission checks, query building and diagnostic event publishing. Account
 * and identity lookups go through the request context service, which is fetched from the Guice
 * injector on each call, and the static setters write to that same request context. The public
 * validators all lead into one static switch that looks each entity up by type and checks that it
 * belongs to the current account unless the caller has the system role. Permission checks are
 * passed to the permissions manager. The agent event reporter is shared statically and set up once
 * when the class loads.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.apm.appagent.api.AgentDelegate;
import com.appdynamics.apm.appagent.api.IMetricAndEventReporter;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.ControllerRequestContextService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.dashboard.entity.DashboardEntity;
import com.appdynamics.platform.dashboard.v4.model.CustomDashboardEntityV4;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.agent.event.EventOwnerEntityUtils;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.AAppConfigEntity;
import com.fenvetra.ee.controller.entity.AScopedConfigEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.AnalyticsSavedSearchEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.controller.entity.WorkflowEntity;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.transaction.TransactionSynchronizationRegistry;

import lombok.NonNull;

/**
 * This class forms the basic part for all controller session beans.
 */
public abstract class AControllerSessionBean extends AControllerBean {

    @Resource
    protected SessionContext context;

    @Inject
    protected IEventProcessorBus eventProcessor;

    @Inject
    protected IPermissionsManagerInternal permissionManager;

    @Inject
    protected MdsFlags mdsFlags;

    @Inject
    protected IMetadataCache metadataCache;

    @Inject
    protected IIdentityManager identityManager;

    @Inject
    protected EventOwnerEntityUtils eventOwnerEntityUtils;

    @Inject
    protected EntityDefinitionHelper edHelper;

    @Inject
    protected RequestContextOptionalProvider requestContextOptionalProvider;

    /**
     * Shared by every subclass; it is only assigned when reporting was enabled at class load, so
     * it stays null otherwise.
     */
    protected static IMetricAndEventReporter agentMetricReporter;

    /**
     * Read once when the class loads; publishControllerDiagnosticEvent checks this flag before it
     * touches agentMetricReporter.
     */
    protected static boolean metricReportingEnabled = AgentReportingHelper.enabled();

    static {
        if (metricReportingEnabled) {
            agentMetricReporter = AgentDelegate.getMetricAndEventPublisher();
        }
    }

    /**
     * Passes the entity manager provider, transaction registry and config manager to the parent
     * and keeps the rest. Each argument must be non-null or a NullPointerException naming that
     * parameter is thrown.
     */
    @VisibleForTesting
    protected AControllerSessionBean(@NonNull Provider<EntityManager> entityManagerProvider,
                                     @NonNull RequestContextOptionalProvider requestContextOptionalProvider,
                                     @NonNull TransactionSynchronizationRegistry txnSyncRegistry,
                                     @NonNull IConfigurationManagerInternal configManager,
                                     @NonNull IEventProcessorBus eventProcessor,
                                     @NonNull IPermissionsManagerInternal permissionManager,
                                     @NonNull IIdentityManager identityManager,
                                     @NonNull IMetadataCache metadataCache,
                                     @NonNull MdsFlags mdsFlags,
                                     @NonNull EntityDefinitionHelper edHelper) {
        super(entityManagerProvider, txnSyncRegistry, configManager);
        if (entityManagerProvider == null) {throw new NullPointerException("entityManagerProvider");}
        if (requestContextOptionalProvider == null) {throw new NullPointerException("requestContextOptionalProvider");}
        if (txnSyncRegistry == null) {throw new NullPointerException("txnSyncRegistry");}
        if (configManager == null) {throw new NullPointerException("configManager");}
        if (eventProcessor == null) {throw new NullPointerException("eventProcessor");}
        if (permissionManager == null) {throw new NullPointerException("permissionManager");}
        if (identityManager == null) {throw new NullPointerException("identityManager");}
        if (metadataCache == null) {throw new NullPointerException("metadataCache");}
        if (mdsFlags == null) {throw new NullPointerException("mdsFlags");}
        if (edHelper == null) {throw new NullPointerException("edHelper");}

        this.requestContextOptionalProvider = requestContextOptionalProvider;
        this.eventProcessor = eventProcessor;
        this.permissionManager = permissionManager;
        this.metadataCache = metadataCache;
        this.identityManager = identityManager;
        this.mdsFlags = mdsFlags;
        this.edHelper = edHelper;
    }

    /**
     * This and the static setters and resets below act on the static
     * ControllerRequestContextService, not on this bean, so they change the account and identity
     * that any bean sees through the request context.
     */
    @Deprecated
    public static Long getCurrentAccountOverrideId() {
        return ControllerRequestContextService.getCurrentAccountOverrideId();
    }

    @Deprecated
    public static Long getCurrentIdentityOverrideId() {
        return ControllerRequestContextService.getCurrentIdentityOverrideId();
    }

    public static void setCurrentAccountId(long id) {
        ControllerRequestContextService.setCurrentAccountId(id);
    }

    public static void resetCurrentAccountId() {
        ControllerRequestContextService.resetCurrentAccountId();
    }

    public static void setCurrentIdentityId(long id) {
        ControllerRequestContextService.setCurrentIdentityId(id);
    }

    public static void resetCurrentIdentityId() {
        ControllerRequestContextService.resetCurrentIdentityId();
    }

    /**
     * Get the currently logged-in account.
     *
     * @return the account proto
     */
    @VisibleForTesting
    public AccountProto.Account _getCurrentAccountProto() throws UnauthorizedAccessException {
        // Like the accessors below, this resolves the request context service again through
        // getRequestContextService, so a subclass that overrides that method changes where all of
        // them read from.
        return getRequestContextService().getCurrentAccountProto();
    }

    /**
     * Get the currently logged-in account.
     *
     * @return the account Id
     */
    protected long _getCurrentAccountId() throws UnauthorizedAccessException {
        return getRequestContextService().getCurrentAccountId();
    }

    /**
     * Get the currently logged-in account.
     *
     * @return the account entity
     * @deprecated Use {@link #_getCurrentAccountProto} when possible
     */
    @Deprecated
    @VisibleForTesting
    public AccountEntity _getCurrentAccount() throws UnauthorizedAccessException {
        return getRequestContextService().getCurrentAccount();
    }

    /**
     * Finds and returns an account entity by a given name.
     *
     * @param accountName
     * @return the account entity by the queried name
     */
    @VisibleForTesting
    public AccountEntity _getAccountByName(String accountName) {
        return getRequestContextService().getAccountByName(accountName);
    }

    protected boolean isSystemAccount() throws ServerException {
        return getRequestContextService().isSystemAccount();
    }

    /**
     * Get the current AccountEntity name.
     *
     * @return Current AccountEntity name.
     * @throws UnauthorizedAccessException User not logged in.
     * @see #_getCurrentAccount()
     */
    public String _getCurrentAccountName() throws UnauthorizedAccessException {
        return getRequestContextService().getCurrentAccountName();
    }

    // convenience method to skip/fail on first invalid definition instead of throwing exception
    protected boolean validateEntityDefinitions(EntityDefinition[] entityDefinitions,
                                                boolean ignoreNonExistentEntities,
                                                AccountProto.Account currentAccount) {
        if (entityDefinitions == null) {
            return true;
        }
        for (EntityDefinition entityDef : entityDefinitions) {
            try {
                validateEntityDefinition(entityDef, ignoreNonExistentEntities, currentAccount);
            } catch (ServerException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Validation to check if entity definition Id and type has a corresponding entity in the DB.
     *
     * @param entityDef               EntityDefinition to check
     * @param ignoreNonExistentEntity Whether to skip nonexistent entities or throw exception
     * @param currentAccount
     * @throws ServerException
     */
    protected void validateEntityDefinition(EntityDefinition entityDef,
                                            boolean ignoreNonExistentEntity,
                                            AccountProto.Account currentAccount)
            throws ServerException {
        validateEntityDefinition(entityDef, ignoreNonExistentEntity, currentAccount, getEntityManager());
    }

    //convenience method for code that holds account entities instead of protos
    protected void validateEntityDefinition(EntityDefinition entityDef,
                                            boolean ignoreNonExistentEntity,
                                            AccountEntity currentAccount)
            throws ServerException {
        // A null account entity is passed on as a null proto. The account check then takes the
        // shared static path with this bean's entity manager.
        AccountProto.Account proto = currentAccount == null ? null : currentAccount.toProto();
        validateEntityDefinition(entityDef, ignoreNonExistentEntity, proto, getEntityManager());
    }

    /**
     * Validation to check if entity definition Id and type has a corresponding entity in the DB.
     * Allows delegation to another controller bean by passing in both a currentAccount and entityManager
     *
     * @param entityDef               EntityDefinition to check
     * @param ignoreNonExistentEntity Whether to skip nonexistent entities or throw exception
     * @param currentAccount
     * @param entityManager           EntityManager of calling bean
     * @throws ServerException
     */
    public static void validateEntityDefinition(EntityDefinition entityDef,
                                                boolean ignoreNonExistentEntity,
                                                AccountProto.Account currentAccount,
                                                EntityManager entityManager)
            throws ServerException {
        // These checks run in order, so a missing id is reported before a missing type, and both
        // before a missing entity manager. An id of 0 or less counts as unspecified.
        if (entityDef.getEntityId() <= 0) {
            throw new IllegalOperationException("entity Id not specified");
        }
        if (entityDef.getEntityType() == null) {
            throw new IllegalOperationException("EntityType not specified");
        }
        if (entityManager == null) {
            throw new IllegalArgumentException("entityManager not specified");
        }
        long entityId = entityDef.getEntityId();
        // Every looked-up case follows the same pattern. A missing entity ends the case when
        // ignoreNonExistentEntity is set and throws ObjectNotFoundException otherwise. A found
        // entity must belong to currentAccount unless the caller has the system role.
        switch (entityDef.getEntityType()) {
            case APPLICATION:
                validateAScopedConfigEntity(ApplicationEntity.class, "Application", entityId, ignoreNonExistentEntity,
                        currentAccount, entityManager);
                break;
            case APPLICATION_COMPONENT:
                validateAAppConfigEntity(ApplicationComponentEntity.class, "Application Component", entityId,
                        ignoreNonExistentEntity,
                        currentAccount, entityManager);
                break;
            case APPLICATION_COMPONENT_NODE:
                // The method is static and cannot use the injected metadataCache field, so it
                // fetches the cache from the injector. Nodes are read from that cache, not through
                // the entity manager, and ownership is a direct compare of the node's account id
                // with the current account id.
                IMetadataCache metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
                NodeProto.Node entity = metadataCache.getNodeById(entityId);
                if (entity == null) {
                    if (ignoreNonExistentEntity)
                        break;
                    else
                        throw new ObjectNotFoundException("Node id:" + entityId + " does not exist");
                }
                if (!UserLoginContext.isSystemRole() && entity.getAccount() != currentAccount.getId()) {
                    throw new ObjectNotFoundException("Node id:" + entityId + " belongs to another account");
                }
                break;
            case DASHBOARD:
                validateAScopedConfigEntity(DashboardEntity.class, "Dashboard", entityId, ignoreNonExistentEntity,
                        currentAccount, entityManager);
                break;
            // Version 4 dashboards are not handled by validateAScopedConfigEntity, so they are
            // found directly and checked with the account's matches.
            case DASHBOARD_V4:
                CustomDashboardEntityV4 dashboardEntity = entityManager.find(CustomDashboardEntityV4.class, entityId);
                if (dashboardEntity == null) {
                    if (ignoreNonExistentEntity) {
                        break;
                    } else {
                        throw new ObjectNotFoundException("Dashboard id: " + entityId + " does not exists");
                    }
                }
                if (!UserLoginContext.isSystemRole() && !dashboardEntity.getAccount().matches(currentAccount)) {
                    throw new ObjectNotFoundException("Dashboard id: " + entityId + " can not be accessed.");
                }
                break;
            case ANALYTICS_DASHBOARD:
                validateAScopedConfigEntity(AnalyticsSavedSearchEntity.class, "Analytics Dashboard", entityId, ignoreNonExistentEntity,
                        currentAccount, entityManager);
                break;
            case BUSINESS_TRANSACTION:
                validateAAppConfigEntity(BusinessTransactionEntity.class, "Business Transaction", entityId,
                        ignoreNonExistentEntity,
                        currentAccount, entityManager);
                break;
            case USER:
                validateAScopedConfigEntity(UserEntity.class, "User", entityId, ignoreNonExistentEntity,
                        currentAccount, entityManager);
                break;
            // Machines check ownership by the account id through isAssignedToAccount.
            case MACHINE_INSTANCE:
                MachineInstanceEntity machineEntity = entityManager.find(MachineInstanceEntity.class, entityId);
                if (machineEntity == null) {
                    if (ignoreNonExistentEntity) {
                        break;
                    } else {
                        throw new ObjectNotFoundException("Machine id: " + entityId + " does not exists");
                    }
                }
                if (!UserLoginContext.isSystemRole() && !machineEntity.isAssignedToAccount(currentAccount.getId())) {
                    throw new ObjectNotFoundException("Machine id:" + entityId + " belongs to another account");
                }
                break;
            case WORKFLOW:
                validateAAppConfigEntity(WorkflowEntity.class, "Workflow", entityId, ignoreNonExistentEntity,
                        currentAccount, entityManager);
                break;
            case POLICY:
                validateAAppConfigEntity(PolicyEntity.class, "Policy", entityId, ignoreNonExistentEntity,
                        currentAccount, entityManager);
                break;
            // Unlike the other cases, there is no system role exemption here: even the system role
            // fails unless the found account matches currentAccount.
            case ACCOUNT:
                AccountEntity accountEntity = entityManager.find(AccountEntity.class, entityId);
                if (accountEntity == null) {
                    if (ignoreNonExistentEntity) {
                        break;
                    } else {
                        throw new ObjectNotFoundException("Account id: " + entityId + " does not exists");
                    }
                }
                if (!accountEntity.matches(currentAccount)) {
                    throw new ObjectNotFoundException("Account id: " + entityId + " can not be accessed.");
                }
                break;
            // These types pass without any lookup or ownership check.
            case ERROR:
            case APPLICATION_DIAGNOSTIC_DATA:
            case DBMON_COLLECTOR_DATA:
            case DBMON_ACCOUNT_CONFIGURATION:
            case DBMON_ACCOUNT_DATA:
                // Noop for these types.
                break;
            // Any type not listed, such as a future EntityType constant, is rejected as unable to
            // carry configurations.
            default:
                throw new ObjectNotFoundException(
                        "Cannot have configurations associated with this EntityDefinition. Entity type: " + entityDef.getEntityType());
        }
    }

    /**
     * Used for entities whose account is held directly. It finds the row by class and primary key,
     * then applies the shared missing and ownership rules through the account's matches.
     */
    private static void validateAScopedConfigEntity(Class<? extends AScopedConfigEntity> clazz, String entityName,
                                                    long entityId, boolean ignoreNonExistentEntity, AccountProto.Account currentAccount,
                                                    EntityManager entityManager)
            throws ServerException {

        AScopedConfigEntity entity = (AScopedConfigEntity) entityManager.find(clazz, entityId);
        if (entity == null) {
            if (ignoreNonExistentEntity) {
                return;
            }
            throw new ObjectNotFoundException(entityName + " id:" + entityId + " does not exist");
        }
        if (!UserLoginContext.isSystemRole() && !entity.getAccount().matches(currentAccount)) {
            throw new ObjectNotFoundException(entityName + " id:" + entityId + " belongs to another account");
        }
    }

    /**
     * Same as validateAScopedConfigEntity, except that ownership uses isAssignedToAccount, so an
     * app config entity can pass for any account it is assigned to.
     */
    private static void validateAAppConfigEntity(Class<? extends AAppConfigEntity> clazz, String entityName,
                                                 long entityId, boolean ignoreNonExistentEntity, AccountProto.Account currentAccount,
                                                 EntityManager entityManager)
            throws ServerException {
        AAppConfigEntity entity = (AAppConfigEntity) entityManager.find(clazz, entityId);
        if (entity == null) {
            if (ignoreNonExistentEntity) {
                return;
            }
            throw new ObjectNotFoundException(entityName + " id:" + entityId + " does not exist");
        }
        if (!UserLoginContext.isSystemRole() && !entity.isAssignedToAccount(currentAccount)) {
            throw new ObjectNotFoundException(entityName + " id:" + entityId + " belongs to another account");
        }
    }

    protected void setEntityDefinitionPrettyToString(EntityDefinition ed, String entityName) {
        edHelper.setEntityDefinitionPrettyToString(ed, entityName);
    }

    /**
     * Special case to use when we don't have the entityName already in memory.
     */
    public void setEntityDefinitionPrettyToString(EntityDefinition ed) {
        edHelper.setEntityDefinitionPrettyToString(ed);
    }

    /**
     * Builds a JPQL condition that matches any of the given definitions against entity alias e.
     * For example, {(APPLICATION,5),(APPLICATION,7),(USER,3)} with fields "entityType" and
     * "entityId" yields one group "(e.entityType = 'APPLICATION' AND e.entityId IN …)" for ids 5
     * and 7 and one for USER id 3, joined by " OR ". An empty set gives an empty builder.
     */
    protected static StringBuilder buildWhereClauseForEntityDefinitions(final HashSet<EntityDefinition> childDefs,
                                                                        final String typeFieldName,
                                                                        final String idFieldName) {

        final StringBuilder sb = new StringBuilder();

        // The EnumMap puts the groups in EntityType declaration order, and the per-type HashSet
        // drops duplicate ids. A definition with a null type makes computeIfAbsent throw
        // NullPointerException.
        final Map<EntityType, Set<Long>> typeVsIds = new EnumMap<>(EntityType.class);
        for (final EntityDefinition childDef : childDefs) {
            final Set<Long> ids = typeVsIds.computeIfAbsent(childDef.getEntityType(), k -> new HashSet<>());
            ids.add(childDef.getEntityId());
        }

        boolean first = true;
        for (final Map.Entry<EntityType, Set<Long>> entry : typeVsIds.entrySet()) {
            if (!first) {
                sb.append(" OR ");
            }

            // The type is written as a quoted literal from its string form, and the ids go through
            // PerfDataUtils.getInClause.
            sb.append("(e.").append(typeFieldName).append(" = '").append(entry.getKey()).append("' AND e.")
                    .append(idFieldName).append(" IN ").append(PerfDataUtils.getInClause(entry.getValue())).append(")");

            first = false;
        }

        return sb;
    }

    protected boolean checkPermission(final EntityDefinition affectedEntity,
                                      final PermissionAction action,
                                      final boolean throwExceptionOnPermissionDenied)
            throws UnauthorizedAccessException, PermissionException {
        return permissionManager.checkPermission(affectedEntity, action, throwExceptionOnPermissionDenied);
    }

    /**
     * Wraps the type and id into a new EntityDefinition so it shares the definition-based check.
     */
    protected boolean checkPermission(EntityType entityType, long entityId, PermissionAction action, boolean throwExceptionOnPermissionDenied)
            throws ServerException {
        return permissionManager.checkPermission(new EntityDefinition(entityType, entityId), action, throwExceptionOnPermissionDenied);
    }

    protected boolean checkPermission(String objectId, AccessibleEntityType accessibleEntityType, AccessManagement.Permission.Action action) throws ServerException {
        return permissionManager.checkPermission(objectId, accessibleEntityType, action);
    }

    /**
     * Checks the given user rather than the caller of the current request.
     */
    protected boolean checkPermission(final EntityDefinition affectedEntity,
                                      final PermissionAction action,
                                      final long userId,
                                      final boolean throwExceptionOnPermissionDenied)
            throws ServerException {
        return permissionManager.checkPermissionForUser(affectedEntity, action, userId, throwExceptionOnPermissionDenied);
    }

    /**
     * Publishes an internal diagnostics error event, adding the account name when the account exists.
     *
     * @param eventSummary event summary that you need
     */
    protected void publishControllerDiagnosticEvent(String eventSummary, long accountId) {
        // The account lookup runs even when reporting is disabled, and then nothing is published.
        AccountEntity account = getEntityManager().find(AccountEntity.class, accountId);
        eventSummary = (account == null) ? eventSummary : eventSummary + ". Account [" + account.getName() + "]";
        if (metricReportingEnabled) {
            // Sent with ERROR severity and the internal diagnostics event type. The last argument
            // is null.
            agentMetricReporter.publishEvent(eventSummary,
                    NotificationSeverity.ERROR.toString(),
                    EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS.toString(),
                    null);
        }
    }

    /**
     * Only policies with alwaysEnabled false are returned, since always-enabled policies do not
     * follow a schedule. The result is empty when none match.
     */
    protected Set<Long> getPoliciesForSchedule(long scheduleId) {
        Query query = getEntityManager().createQuery(
                "select e.id from PolicyEntity e where e.schedule.id = :scheduleId and e.alwaysEnabled = false");
        query.setParameter("scheduleId", scheduleId);
        @SuppressWarnings("unchecked")
        List<Long> policyIds = query.getResultList();
        return new HashSet<>(policyIds);
    }

    /**
     * Given NULL, it will resolve to current account entity
     *
     * @param eventOwner owner, if null, current acct is resolved
     * @return account owning the event
     * @throws ServerException
     */
    protected final AccountProto.Account getCurrentAccountForEventService(EventOwner eventOwner) throws ServerException {
        return eventOwner != null ?
                eventOwnerEntityUtils.getAccount(getEntityManager(), eventOwner) :
                _getCurrentAccount().toProto();
    }

    /**
     * The user id is turned into its decimal string, for example 42 becomes "42", and used as the
     * identity's mapped entity id. With no match an IllegalStateException is thrown and the
     * request's identity is left unchanged.
     */
    public static void setCurrentIdentityIdFromUserId(long userId) {
        IIdentityManager identityManager = GuiceEJBInjectorHolder.getInjector().getInstance(IIdentityManager.class);
        Optional<IdentityEntity> identityEntityOpt = identityManager.getIdentityEntityByMappedEntityId(Long.toString(userId));
        if (!identityEntityOpt.isPresent()) {
            throw new IllegalStateException("No IdentityEntity associated with userId: " + userId);
        }
        AControllerSessionBean.setCurrentIdentityId(identityEntityOpt.get().getId());
    }

    /**
     * Looks the service up from the Guice injector on every call and does not cache it. Public and
     * overridable, so tests can supply their own context.
     */
    @VisibleForTesting
    public IControllerRequestContextService getRequestContextService() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(IControllerRequestContextService.class);
    }

    public AControllerSessionBean() {
    }

    /**
     * Replaces the delegate used by every checkPermission overload on this bean.
     */
    public void setPermissionManager(IPermissionsManagerInternal permissionManager) {
        this.permissionManager = permissionManager;
    }

    /**
     * Holds the caller's user name, account name and security provider. The fields are public and
     * final.
     */
    @VisibleForTesting
    public static class UserCallerPrincipal {

        public final String userName;

        public final String accountName;

        public final SecurityProviderType securityProviderType;

        public UserCallerPrincipal(String userName, String accountName, SecurityProviderType securityProviderType) {
            this.userName = userName;
            this.accountName = accountName;
            this.securityProviderType = securityProviderType;
        }

        /**
         * For example, "user1" and "customer1" give "user1@customer1". Null parts show as "null".
         */
        public String getUserNameAndAccountName() {
            return userName + "@" + accountName;
        }
    }

}
