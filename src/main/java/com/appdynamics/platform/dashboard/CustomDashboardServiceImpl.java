/*
 * Implements the custom dashboard service: it creates, copies, updates and deletes dashboards and
 * their widgets, lists and queries them, and shares them through security tokens. It also
 * associates template dashboards with application entities, deletes dashboard data when
 * applications, components, nodes or baselines go away, and switches the session's account and
 * identity to a dashboard's owner. Edits to one dashboard go through enforcePermission(long,
 * PermissionAction), which checks the permission and then loads the entity scoped to the current
 * account. The current account id comes from the user account manager, and the current identity
 * comes from the request context. Create and delete register a listener that evicts the dashboard
 * from the metadata cache only after the transaction commits. Writes run with REQUIRED
 * transactions; several reads use SUPPORTS.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.alerting.healthrules.db.PolicyDao;
import com.appdynamics.platform.dashboard.db.CustomDashboardAssociatedObjectDao;
import com.appdynamics.platform.dashboard.db.CustomDashboardDao;
import com.appdynamics.platform.dashboard.db.MetricMatchCriteriaDao;
import com.appdynamics.platform.dashboard.db.SharedEntityStateEntityDao;
import com.appdynamics.platform.dashboard.db.WidgetDao;
import com.appdynamics.platform.dashboard.db.WidgetMetricMatchCriteriaDao;
import com.appdynamics.platform.dashboard.entity.CustomDashboardAssociatedObjectEntity;
import com.appdynamics.platform.dashboard.entity.CustomDashboardConverter;
import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.appdynamics.platform.dashboard.entity.MetricMatchCriteriaEntity;
import com.appdynamics.platform.dashboard.entity.SharedEntityStateEntity;
import com.appdynamics.platform.dashboard.entity.StatusLightWidgetEntity;
import com.appdynamics.platform.dashboard.entity.WidgetMetricMatchCriteriaEntity;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.SharedEntityState;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardAssociatedObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardPermissions;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.dto.dashboard.Dashboard;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InvalidArgumentException;
import com.fenvetra.ee.controller.api.exceptions.NoDataFoundException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.auth.AuthRealm;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.event.IWarRoomManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountRoleManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.controller.entity.WarRoomEntity;
import com.fenvetra.ee.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@AS3CodeGen(exclude = true)
public class CustomDashboardServiceImpl implements CustomDashboardServiceInternal {

    private static final Logger logger = LoggerFactory.getLogger(CustomDashboardServiceImpl.class);
    /**
     * Applied by getDashboardById2 when a dashboard has no start, end or minutes-before-anchor
     * value saved.
     */
    private static final int DEFAULT_TIME_RANGE_MINS = 15;
    private static final String DASHBOARD_IS_DISABLED_ENABLE_TO_VIEW = "Dashboard is disabled. Enable to view.";
    private final IAccountRoleManagerInternal accountRoleMgr;
    /**
     * Despite its name, this holds the user account manager. It supplies the current account id
     * that scopes lookups, lists and updates.
     */
    private final IUserAccountManager userLoginContext;
    private final IWarRoomManagerInternal warRoomManagerInternal;
    private final IncidentQueryService incidentMgr;
    private final CustomDashboardDao dashboardDao;
    private final WidgetMetricMatchCriteriaDao widgetMetricMatchCriteriaDao;
    private final MetricMatchCriteriaDao metricMatchCriteriaDao;
    private final WidgetDao widgetDao;
    private final PolicyDao policyDao;
    private final CustomDashboardAssociatedObjectDao associatedObjectDao;
    private final IPermissionsManagerInternal permissionManager;
    private final IMetadataCache metadataCache;
    private final DeleteEntitiesHelper deleteEntitiesHelper;
    private final TransactionSyncRegistry transactionSyncRegistry;
    private final CustomDashboardDaoHelper daoHelper;
    /**
     * A provider rather than one EntityManager, so each call gets the manager for the current
     * context. That manager is used for widget changes and bulk deletions.
     */
    private final Provider<EntityManager> emProvider;
    private final IAccountManagerInternal accountMgr;
    private final IIdentityManager identityManager;
    /**
     * The only source of the current identity id. An empty context makes getRequestContext throw
     * UnauthorizedAccessException.
     */
    private final RequestContextOptionalProvider requestContextProvider;
    private final WidgetDataService widgetDataService;
    private final CustomDashboardMigrationService migrationService;
    private final SharedEntityStateEntityDao sharedStateDao;

    /**
     * Guice supplies every collaborator. The constructor only stores them, so nothing is looked up
     * or validated here.
     */
    @Inject
    public CustomDashboardServiceImpl(IPermissionsManagerInternal permissionsManager, CustomDashboardDao customDashboardDao, IAccountManagerInternal accountManagerInternal, Provider<EntityManager> emProvider, CustomDashboardDaoHelper daoHelper, RequestContextOptionalProvider requestContextProvider, IIdentityManager identityManager, TransactionSyncRegistry transactionSyncRegistry, IMetadataCache metadataCache, WidgetDataService widgetDataService, IUserAccountManager userAccountManager, CustomDashboardAssociatedObjectDao customDashboardAssociatedObjectDao, IncidentQueryService incidentMgr, PolicyDao policyDao, IWarRoomManagerInternal warRoomManagerInternal, IAccountRoleManagerInternal accountRoleMgr, DeleteEntitiesHelper deleteEntitiesHelper, WidgetDao widgetDao, CustomDashboardMigrationService migrationService, SharedEntityStateEntityDao sharedStateDao, WidgetMetricMatchCriteriaDao widgetMetricMatchCriteriaDao, MetricMatchCriteriaDao metricMatchCriteriaDao) {
        this.permissionManager = permissionsManager;
        this.dashboardDao = customDashboardDao;
        this.accountMgr = accountManagerInternal;
        this.emProvider = emProvider;
        this.daoHelper = daoHelper;
        this.requestContextProvider = requestContextProvider;
        this.identityManager = identityManager;
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.metadataCache = metadataCache;
        this.widgetDataService = widgetDataService;
        this.userLoginContext = userAccountManager;
        this.associatedObjectDao = customDashboardAssociatedObjectDao;
        this.incidentMgr = incidentMgr;
        this.policyDao = policyDao;
        this.warRoomManagerInternal = warRoomManagerInternal;
        this.accountRoleMgr = accountRoleMgr;
        this.deleteEntitiesHelper = deleteEntitiesHelper;
        this.widgetDao = widgetDao;
        this.migrationService = migrationService;
        this.sharedStateDao = sharedStateDao;
        this.widgetMetricMatchCriteriaDao = widgetMetricMatchCriteriaDao;
        this.metricMatchCriteriaDao = metricMatchCriteriaDao;
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public CustomDashboardV2 createDashboard2(CustomDashboardV2 dto) throws ServerException {
        // The check is at account level with throwException true, so a user without the right gets
        // an exception instead of a false result.
        enforcePermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CREATE_DASHBOARDS, true);

        // The helper receives the current account entity and the current identity entity along
        // with the DTO, so the new dashboard belongs to the caller's account.
        CustomDashboardEntity dashboard = daoHelper.createCustomDashboardEntityScoped(dto, accountMgr.getCurrentAccountEntity(), getCurrentIdentityEntity());
        // The eviction runs only after the transaction commits; a rollback leaves the cache as it
        // was.
        invalidateCacheOnCreation(dashboard.getId());

        return dashboard.toDTO();
    }


    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public CustomDashboardV2 copyDashboard2(CustomDashboardV2 dto) throws ServerException {
        //reset the ids of the dashboard, its widgets and their match criterias so that
        //the copy is created as a new dashboard by the create method
        enforcePermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CREATE_DASHBOARDS, true);

        if (dto.getWidgets() != null) {
            for (Widget widget : dto.getWidgets()) {
                // One fresh UUID per widget also becomes the widgetGuid of each of its criteria.
                // For example, a widget with two criteria gives both criteria the same new guid,
                // so they stay linked to the copied widget.
                UUID uuid = UUID.randomUUID();
                widget.setId(0L);
                widget.setVersion(0);
                widget.setGuid(uuid.toString());
                widget.setDashboardId(0L);
                WidgetMetricMatchCriteriaV2[] wmmcs = widget.getWidgetsMetricMatchCriterias();
                if (wmmcs != null) {
                    for (WidgetMetricMatchCriteriaV2 wmmc : wmmcs) {
                        wmmc.setWidgetGuid(uuid.toString());
                        wmmc.setId(0L);
                        wmmc.setVersion(0);
                        wmmc.setDashboardId(0L);
                    }
                }
            }
        }
        // The caller's DTO is changed in place, not copied.
        dto.setId(0L);
        dto.setVersion(0);
        // createDashboard2 repeats the CREATE_DASHBOARDS check and registers the cache eviction.
        // It runs in the same transaction because it is a direct call on this object.
        return createDashboard2(dto);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public CustomDashboardV2 updateDashboard2(CustomDashboardV2 dto) throws ServerException {
        // Checks EDIT on the dashboard and then loads it. A dashboard that cannot be found raises
        // ObjectNotFoundException before any update.
        CustomDashboardEntity dashboard = enforcePermission(dto.getId(), PermissionAction.EDIT);
        // The current identity and current account id are passed along with the DTO and the loaded
        // entity.
        daoHelper.updateDashboard(dto, dashboard, getCurrentIdentityEntity(), userLoginContext.getCurrentAccountId());
        return dashboard.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void purgeEntriesForAccount(long accountId) throws ServerException {

        // isSystemRole is a separate method so tests can override it. Any other caller is refused
        // before ids are read.
        if (!isSystemRole()) {
            throw new PermissionException("Current user does not have access to purge dashboards.");
        }

        // The ids are read before deletion and captured in a final set. The post-commit listener
        // can then evict exactly these dashboards after the rows are gone.
        final Set<Long> idsToDelete = dashboardDao.getIdsByAccountId(accountId);
        // The role and war room managers are told about the deletion first, while the dashboard
        // rows still exist; only then are the entities deleted.
        accountRoleMgr.onBeforeDelete(Dashboard.class, idsToDelete);
        warRoomManagerInternal.onBeforeDelete(Account.class, Collections.singleton(accountId));
        deleteEntitiesHelper.deleteEntities(CustomDashboardEntity.class, idsToDelete, getEntityManager());

        // The eviction runs only when the transaction commits successfully, so a rolled-back purge
        // leaves the cache untouched.
        transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                //invalidate the metadata cache as these objects belong to this account
                metadataCache.removeDashboards(idsToDelete);
            }
        });
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public Widget updateWidget(Widget widget) throws ServerException {
        // A single widget takes the same path as a batch: it is wrapped in a one-element array,
        // and element 0 of the result is returned.
        return updateMultipleWidgets(new Widget[]{widget})[0];
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public Widget[] updateMultipleWidgets(Widget[] widgets) throws ServerException {

        // An empty array is refused with a coded message.
        if (widgets.length == 0) {
            throw new IllegalArgumentException("ID000528 Widget list is empty");
        }

        // The dashboard is taken from the first widget alone; the other widgets' dashboard ids are
        // not read here. An id of 0 is refused.
        long dashboardId = widgets[0].getDashboardId();
        if (dashboardId == 0) {
            throw new IllegalArgumentException("ID000529 Dashboard id does not exist");
        }

        CustomDashboardEntity dashboard = enforcePermission(dashboardId, PermissionAction.EDIT);

        // For a war room dashboard, an edit also refreshes the war room's last access date.
        if (dashboard.isWarRoom()) {
            updateWarRoomLastAccessDate(dashboardId);
        }

        // The dashboard is updated with the current identity before its widgets are changed
        // through the entity manager.
        dashboardDao.update(dashboard, getCurrentIdentityEntity());
        Widget[] widgetDtos = dashboard.updateMultipleWidgets(widgets, getEntityManager());
        return widgetDtos;
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteWidget(Widget widget) throws ServerException {

        // The dashboard comes from the widget's own dashboard id and needs EDIT. The widget is
        // removed first, then the dashboard is updated with the current identity.
        CustomDashboardEntity dashboard = enforcePermission(widget.getDashboardId(), PermissionAction.EDIT);
        dashboard.deleteSingleWidget(widget, getEntityManager());
        dashboardDao.update(dashboard, getCurrentIdentityEntity());
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteDashboard(long id) throws ServerException {

        // DELETE is checked on this dashboard itself, not at account level.
        enforcePermission(new EntityDefinition(EntityType.DASHBOARD, id), PermissionAction.DELETE, true);

        // Role assignments are notified while the dashboard still exists.
        accountRoleMgr.onBeforeDelete(Dashboard.class, Collections.singleton(id));
        daoHelper.deleteCustomDashboardEntity(id, accountMgr.getCurrentAccountEntity());
        // The same post-commit eviction used after creation also serves deletion.
        invalidateCacheOnCreation(id);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public CustomDashboard[] getAllDashboards() throws ServerException {
        // The V1 array is converted from the V2 list, so both methods return the same dashboards.
        return CustomDashboardConverter.fromV2(getAllDashboards2());
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public CustomDashboardV2[] getAllDashboards2() throws ServerException {
        // War room dashboards are excluded, and only summary DTOs are built.
        List<CustomDashboardEntity> dashboards = daoHelper.getNonWarroomDashboardsByAccountId(userLoginContext.getCurrentAccountId());
        return CustomDashboardEntity.toSummaryDTOs(dashboards, CustomDashboardV2.class);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public CustomDashboardV2[] getDashboardsOwnedByUser(String username, long accountId) {
        // No permission check or current-account scoping is applied here; the account id is taken
        // as given.
        List<CustomDashboardEntity> dashboards = dashboardDao.getByUserNameAndAccountId(username, accountId);
        return CustomDashboardEntity.toSummaryDTOs(dashboards, CustomDashboardV2.class);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public CustomDashboardV2 getDashboardByToken2(String token) throws ServerException {

        // Null covers three cases with one message: an unknown token, a dashboard without shared
        // state, and revoked sharing.
        CustomDashboardEntity customDashboardEntity = validateSecurityTokenAndReturnOwningDashboard(token);
        if (customDashboardEntity == null) {
            throw new IllegalOperationException("Invalid token or token revoked.");
        }
        if (customDashboardEntity.isDisabled()) {
            throw new IllegalOperationException(DASHBOARD_IS_DISABLED_ENABLE_TO_VIEW);
        }

        return customDashboardEntity.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public CustomDashboardV2 getDashboardByName2(String name) throws ServerException {

        // StringUtil.isBlank refuses the name before any lookup.
        if (StringUtil.isBlank(name)) {
            throw new InvalidArgumentException("Input name cannot be null or empty");
        }

        // The lookup is scoped to the current account id.
        CustomDashboardEntity dashboard = daoHelper.getDashboardByNameAndAccountId(name, userLoginContext.getCurrentAccountId());
        return dashboard.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public CustomDashboard getDashboardById(long id) throws ServerException {
        // The entity is looked up within the current account. It is returned through the migration
        // service, which receives the request context's identity id.
        CustomDashboardEntity dashboardEntity = daoHelper.getCustomDashboardEntity(id, userLoginContext.getCurrentAccountId());

        if (dashboardEntity == null) {
            throw new ObjectNotFoundException(String.format("Invalid dashboard id: %d specified", id));
        }

        return migrationService.migrateDashboardIfNeeded(dashboardEntity, null, getRequestContext().getIdentityId());
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public CustomDashboardV2 getDashboardById2(long id) throws ServerException {
        CustomDashboardEntity dashboardEntity = daoHelper.getCustomDashboardEntity(id, userLoginContext.getCurrentAccountId());

        if (dashboardEntity == null) {
            throw new ObjectNotFoundException(String.format("Invalid dashboard id: %d specified", id));
        }

        // Disabled dashboards are refused, just as in the token path.
        if (dashboardEntity.isDisabled()) {
            throw new IllegalOperationException(DASHBOARD_IS_DISABLED_ENABLE_TO_VIEW);
        }

        // If all three time fields are zero, the dashboard has no saved range and gets a 15-minute
        // window. For example, 0/0/0 becomes minutesBeforeAnchorTime 15, while 0/0/60 is left as
        // is.
        if (dashboardEntity.getStartTime() == 0 && dashboardEntity.getEndTime() == 0 && dashboardEntity.getMinutesBeforeAnchorTime() == 0) {
            dashboardEntity.setMinutesBeforeAnchorTime(DEFAULT_TIME_RANGE_MINS);
        }

        return dashboardEntity.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public CustomDashboardEntity getDashboardEntityById(long dashboardId, boolean includeWarRoom) throws ServerException {
        // This lookup is by raw id, with no account scoping and no permission check.
        CustomDashboardEntity dashboard = dashboardDao.findById(dashboardId);
        if (dashboard == null) {
            throw new ObjectNotFoundException(String.format("Dashboard with id: %d not found", dashboardId));
        }
        // War rooms are refused unless the caller allows them. upgradeUserContext(long) passes
        // true; the token-less path passes false.
        if (!includeWarRoom && dashboard.isWarRoom()) {
            throw new IllegalObjectStateException(String.format("Dashboard with id: %d in illegal state", dashboardId));
        }

        return dashboard;
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public boolean policyHasDashboards(long policyId) {
        return widgetDao.policyHasDashboards(policyId);
    }


    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public EntityDefinition[] getAssociatedEntitiesForDashboardAndApplication(long dashboardId, long applicationId) {
        return associatedObjectDao.getEntityDefsByApplication(dashboardId, applicationId);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public CustomDashboardV2[] getDashboardsForQuery2(CustomDashboardQuery customDashboardQuery) throws ServerException {
        // The result comes from a Set, so the order of the returned summaries is not defined.
        final Set<CustomDashboardEntity> dashboards = getDashboardsByQuery(customDashboardQuery);

        //convert them to summary dtos
        return dashboards.stream().map(AEntity::toSummaryDTO).toArray(CustomDashboardV2[]::new);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void removeAllAssociatedObjectsForDashboardAndApplication(long dashboardId, long applicationId) {
        try {
            // Every exception, including a failed EDIT check, is logged and swallowed, so the
            // caller sees no failure.
            CustomDashboardEntity customDashboardEntity = enforcePermission(dashboardId, PermissionAction.EDIT);
            customDashboardEntity.removeAssociatedObjectsForApplication(applicationId);
        } catch (Exception ex) {
            logger.warn("ID000589 Exception: {} while updating removing entities for Custom dash id: {} for application id: {}", ex.getMessage(), String.valueOf(dashboardId), applicationId, ex);
        }
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void setAssociatedCustomDashboardsForEntity(EntityDefinition entityDefinition, long[] dashboardIds) throws ServerException {
        enforcePermission(entityDefinition, PermissionAction.MANAGE_CUSTOM_DASHBOARD_TEMPLATES, true);

        //first collect all the associated objects for the entity and remove their association with it
        final Set<Long> entityDefinitionIds = Collections.singleton(entityDefinition.getEntityId());
        final Collection<Long> associatedEntityIds = associatedObjectDao.getIdsByEntityDefinitions(entityDefinition.getEntityType(), entityDefinitionIds);

        // Every associated object that references the entity has the entity removed from it before
        // the new dashboards are linked.
        final List<CustomDashboardAssociatedObjectEntity> associatedEntities = associatedObjectDao.batchFindById(new ArrayList<>(associatedEntityIds), false);
        for (CustomDashboardAssociatedObjectEntity associatedEntity : associatedEntities) {
            associatedObjectDao.removeDashboardAssociationWithEntity(associatedEntity, entityDefinition);
        }

        // Checked after the old links are removed. A single entity always passes the same-type and
        // same-application checks; its application is looked up in the metadata cache.
        final long applicationId = validateEntitiesAndGetAssociatedApplication(new EntityDefinition[]{entityDefinition});
        // The long[] is boxed into a List for the DAO.
        List<Long> ids = Arrays.stream(dashboardIds).boxed().collect(Collectors.toList());
        final List<CustomDashboardEntity> dashboards = dashboardDao.batchFindById(ids, false);

        // One associated-object DTO is built and added to every dashboard found. For example, ids
        // {4, 7} both receive the same entity link.
        final CustomDashboardAssociatedObject associatedEntity = buildAssociatedObject(entityDefinition, applicationId);
        for (CustomDashboardEntity dashboard : dashboards) {
            dashboardDao.addAssociatedObject(dashboard, associatedEntity);
        }
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void associateTemplateCustomDashboardWithEntities(long dashboardId, EntityDefinition[] entityDefinitions) throws ServerException {
        // A null or empty array returns before any permission check.
        if (entityDefinitions == null || entityDefinitions.length == 0) {
            return;
        }

        // Every entity must pass MANAGE_CUSTOM_DASHBOARD_TEMPLATES before anything is built or
        // written.
        for (EntityDefinition entityDefinition : entityDefinitions) {
            enforcePermission(entityDefinition, PermissionAction.MANAGE_CUSTOM_DASHBOARD_TEMPLATES, true);
        }

        // All entities must share one entity type and one application; that application id goes
        // into each associated object.
        final long applicationId = validateEntitiesAndGetAssociatedApplication(entityDefinitions);
        CustomDashboardAssociatedObject[] associatedObjects = Stream.of(entityDefinitions)
                .map((entityDefinition -> buildAssociatedObject(entityDefinition, applicationId)))
                .toArray(CustomDashboardAssociatedObject[]::new);

        try {
            // The dashboard is looked up within the current account. A missing dashboard, or a
            // failure while updating, is logged and swallowed.
            final CustomDashboardEntity customDashboardEntity = getCustomDashboardEntity(dashboardId);
            dashboardDao.updateAssociatedObjects(customDashboardEntity, associatedObjects);
        } catch (ServerException ex) {
            logger.warn("ID000589 Exception: {} while updating associated entities for Custom dash id: {}", ex.getMessage(), String.valueOf(dashboardId), ex);
        }
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public Map<IEntityDefinition, PerformanceState> getPerformanceStatesForEntities(Set<Long> entityIds, EntityType entityType, TimeRangeSpecifier trs) {

        return getPerformanceStatesForEntitiesInternal(entityIds, entityType, trs);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public MetricLabelInfo getMetricLabelValueByQuery2(WidgetMetricMatchCriteriaV2 criteria, TimeRangeSpecifier trs, int maxDataPointsPerMetric) throws ServerException {
        return widgetDataService.getMetricLabelValue(criteria, trs, maxDataPointsPerMetric);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public String getUniqueDashboardName(String prefix) throws ServerException {
        // The name is made unique within the current account.
        return daoHelper.getUniqueDashboardNameByAccountId(prefix, userLoginContext.getCurrentAccountId());
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public SharedEntityState shareDashboard(long dashboardId) throws ServerException {
        // Sharing requires EDIT on the dashboard.
        CustomDashboardEntity dashboard = enforcePermission(dashboardId, PermissionAction.EDIT);

        // A dashboard has at most one shared state, so a second share request is refused.
        if (dashboard.getSharedEntityState() != null) {
            throw new IllegalOperationException(String.format("A shared entity state config already exists for dashboard id: %s", dashboardId));
        }
        // The new shared state is persisted before the dashboard is linked to it.
        SharedEntityStateEntity sharedEntityState = SharedEntityStateEntity.newInstance();
        sharedStateDao.create(sharedEntityState);

        dashboard.setSharedEntityState(sharedEntityState);
        return sharedEntityState.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public SharedEntityState updateDashboardSharedEntityState(long dashboardId, SharedEntityState sharedEntityState) throws ServerException {
        CustomDashboardEntity dashboard = enforcePermission(dashboardId, PermissionAction.EDIT);
        SharedEntityStateEntity existingEntity = dashboard.getSharedEntityState();

        if (existingEntity == null) {
            throw new IllegalOperationException(String.format("A shared entity state config does not exist for dashboard id: %d", dashboardId));
        }
        // The incoming id, version, token and revoked flag are copied into a fresh entity. That
        // entity is compared with the stored one through SharedEntityStateEntity.equals, and a
        // mismatch is refused before anything is written.
        SharedEntityStateEntity entity = new SharedEntityStateEntity();
        entity.setId(sharedEntityState.getId());
        entity.setVersion(sharedEntityState.getVersion());
        entity.setSecurityToken(sharedEntityState.getSecurityToken());
        entity.setSharingRevoked(sharedEntityState.isSharingRevoked());
        if (!existingEntity.equals(entity)) {
            throw new IllegalObjectStateException(String.format("Invalid shared entity state config: %d", sharedEntityState.getId()));
        }

        // the security token is kept from the existing entity and is not modifiable by the user
        entity.setSecurityToken(existingEntity.getSecurityToken());
        // The instance returned by the DAO replaces the one on the dashboard.
        entity = sharedStateDao.update(entity);
        dashboard.setSharedEntityState(entity);
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void deleteDashboardSharedEntityState(long dashboardId) throws ServerException {
        CustomDashboardEntity dashboard = enforcePermission(dashboardId, PermissionAction.EDIT);
        SharedEntityStateEntity existingEntity = dashboard.getSharedEntityState();

        if (existingEntity == null) {
            throw new IllegalOperationException(String.format("A shared entity state config does not exist for dashboard id: %d", dashboardId));
        }

        // The dashboard's link is cleared before the shared state row is deleted.
        dashboard.setSharedEntityState(null);
        sharedStateDao.delete(existingEntity);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public SharedEntityState getDashboardSharedEntityState(long dashboardId) throws ServerException {
        // Reading the shared state requires EDIT, not VIEW.
        CustomDashboardEntity dashboard = enforcePermission(dashboardId, PermissionAction.EDIT);
        SharedEntityStateEntity existingEntity = dashboard.getSharedEntityState();

        if (existingEntity == null) {
            throw new ObjectNotFoundException(String.format("Shared entity state not found for the dashboard id: %d", dashboardId));
        }

        return existingEntity.toDTO();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public CustomDashboardEntity getDashboardForSecurityToken(String securityToken) {
        // The revoked flag is not checked here; validateSecurityTokenAndReturnOwningDashboard adds
        // that check.
        return dashboardDao.getBySecurityToken(securityToken);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void bulkDeleteAllWidgetSeriesContainingMetrics(Collection<Long> metricIds) throws ServerException {
        // The criteria ids are resolved from the metric ids and removed in one bulk deletion.
        deleteEntitiesHelper.deleteEntities(WidgetMetricMatchCriteriaEntity.class, widgetMetricMatchCriteriaDao.getIdsByMetricIds(metricIds), getEntityManager());
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void cascadeDeleteDashboardRelatedObjects(Class<? extends APersistentObject> objectClass, Set<Long> ids) throws ServerException {
        Set<Long> allWmmcIdsForApplications;
        EntityType entityType = null;

        final EntityManager entityManager = getEntityManager();

        // isAssignableFrom also matches subclasses. Applications delete their criteria, associated
        // objects and status-light widgets here and skip the shared deletion below.
        if (Application.class.isAssignableFrom(objectClass)) {
            allWmmcIdsForApplications = widgetMetricMatchCriteriaDao.getIdsByApplications(ids);
            deleteEntitiesHelper.deleteEntities(WidgetMetricMatchCriteriaEntity.class, allWmmcIdsForApplications, entityManager);
            deleteEntitiesHelper.deleteEntities(CustomDashboardAssociatedObjectEntity.class, associatedObjectDao.getIdsByApplications(ids), entityManager);
            deleteEntitiesHelper.deleteEntities(StatusLightWidgetEntity.class, widgetDao.getStatusLightWidgetIdsForApplications(ids), entityManager);
        } else if (ApplicationComponent.class.isAssignableFrom(objectClass)) {
            // Components and nodes only set the entity type; their criteria and associated objects
            // are deleted after the branches. For example, a node class with ids {5} deletes the
            // criteria and associated objects that reference node 5.
            entityType = EntityType.APPLICATION_COMPONENT;
        } else if (ApplicationComponentNode.class.isAssignableFrom(objectClass)) {
            entityType = EntityType.APPLICATION_COMPONENT_NODE;
        } else if (MetricBaseline.class.isAssignableFrom(objectClass)) {
            List<MetricMatchCriteriaEntity> mmcs = metricMatchCriteriaDao.getByBaselines(ids);
            // Set these mmcs to use the active baseline instead of deleting them
            setMetricMatchCriteriaToUseActiveBaseline(mmcs);
        } else {
            // Any other class is refused instead of being ignored silently.
            throw new UnsupportedOperationException("Custom dashboard deletion not supported for object: " + objectClass.getSimpleName());
        }

        if (entityType != null) {
            deleteEntitiesHelper.deleteEntities(WidgetMetricMatchCriteriaEntity.class, widgetMetricMatchCriteriaDao.getIdsByEntityDefs(entityType, ids), entityManager);
            deleteEntitiesHelper.deleteEntities(CustomDashboardAssociatedObjectEntity.class, associatedObjectDao.getIdsByEntityDefinitions(entityType, ids), entityManager);
        }
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void upgradeUserContext(String token, long dashboardId, boolean isWarRoom) throws ServerException {
        //first check if its a war room
        if (isWarRoom) {
            // The war room is resolved from the token by the war room manager.
            WarRoomEntity warRoomEntity = warRoomManagerInternal.validateSecurityTokenAndReturnOwningWarRoom(token);

            //use the identity and account of the war room's dashboard
            CustomDashboardEntity customDashboardEntity = warRoomEntity.getCustomDashboard();
            // The dashboard's creator is used if present; otherwise its last modifier is used.
            IdentityEntity identityEntity = customDashboardEntity.getCreatedBy();
            if (identityEntity == null) {
                identityEntity = customDashboardEntity.getModifiedBy();
            }
            if (identityEntity == null) {
                throw new IllegalOperationException(String.format("Dashboard with id: %d has no identityEntity", dashboardId));
            }
            AccountEntity account = customDashboardEntity.getAccount();
            if (account == null) {
                throw new IllegalOperationException(String.format("Dashboard with id: %d has no account", dashboardId));
            }

            // Only the account and identity are set. Unlike updateAuthRealmCache, this path does
            // not touch AuthRealm. resetUpgradedUserContext undoes both settings.
            AControllerSessionBean.setCurrentAccountId(account.getId());
            AControllerSessionBean.setCurrentIdentityId(identityEntity.getId());
        } else {
            //non war room - look the dashboard up by security token, or by the dashboard id when no token is given
            CustomDashboardEntity customDashboardEntity = null;
            // A token, when given, takes precedence over the id. An invalid or revoked token fails
            // even if a valid id is also supplied.
            if (token != null) {
                customDashboardEntity = validateSecurityTokenAndReturnOwningDashboard(token);
                if (customDashboardEntity == null) {
                    throw new IllegalOperationException("Invalid token or token revoked.");
                }
            } else if (dashboardId > 0) {
                //no token provided - look the dashboard up by id
                enforcePermission(new EntityDefinition(EntityType.DASHBOARD, dashboardId), PermissionAction.VIEW, true);
                // VIEW must be granted before the lookup, and war rooms are refused on this path.
                customDashboardEntity = getDashboardEntityById(dashboardId, false);
            }

            // Reached when there is no token and the id is 0 or less.
            if (customDashboardEntity == null) {
                throw new NoDataFoundException(String.format("Dashboard with id: %d not found", dashboardId));
            }

            // If the creator has no user, or that user is marked deleted, the context falls back
            // to the last modifier. For example, a deleted creator and an active modifier give the
            // modifier's identity; if both are invalid, the call fails.
            IdentityEntity identityEntity = customDashboardEntity.getCreatedBy();
            UserEntity userEntity = identityManager.getUserEntityFromIdentity(identityEntity);

            if (userEntity == null || userEntity.isMarkedAsDeleted()) {
                identityEntity = customDashboardEntity.getModifiedBy();
                userEntity = identityManager.getUserEntityFromIdentity(identityEntity);

                if (userEntity == null || userEntity.isMarkedAsDeleted()) {
                    throw new IllegalOperationException(String.format("Dashboard with id: %d has no valid identityEntity", dashboardId));
                }
            }
            // updateAuthRealmCache checks the user again and also requires the dashboard's
            // account.
            updateAuthRealmCache(identityEntity.getId(), userEntity, customDashboardEntity.getAccount());
        }
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void upgradeUserContext(long dashboardId) throws ServerException {

        // This lookup includes war rooms and performs no permission check.
        CustomDashboardEntity customDashboardEntity = getDashboardEntityById(dashboardId, true);

        // Only the creator is used here, with no fallback to the modifier. A missing or deleted
        // user makes updateAuthRealmCache throw.
        IdentityEntity identityEntity = customDashboardEntity.getCreatedBy();
        UserEntity userEntity = identityManager.getUserEntityFromIdentity(identityEntity);
        AccountEntity accountEntity = customDashboardEntity.getAccount();

        updateAuthRealmCache(identityEntity.getId(), userEntity, accountEntity);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void resetUpgradedUserContext(){
        // Clears both values that upgradeUserContext sets.
        AControllerSessionBean.resetCurrentAccountId();
        AControllerSessionBean.resetCurrentIdentityId();
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public void canDebugGetWidgetData() throws ServerException {
        //calls from an agent user are allowed without the permission check
        if (permissionManager.isAgentUser()) {
            return;
        }
        // Other callers need DEBUG_GET_WIDGET_DATA on their current account.
        AccountEntity currentAccountEntity = accountMgr.getCurrentAccountEntity();
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.ACCOUNT, currentAccountEntity.getId());
        enforcePermission(entityDefinition, PermissionAction.DEBUG_GET_WIDGET_DATA, true);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public CustomDashboardPermissions getDashboardPermissions(long dashboardId) {
        // The three flags start false and are checked separately. An exception in one check is
        // logged and leaves only that flag false.
        boolean editable = false;
        boolean deletable = false;
        boolean viewable = false;
        EntityDefinition ed = new EntityDefinition(EntityType.DASHBOARD, dashboardId);
        try {
            // With throwException false, denial returns false instead of throwing.
            editable = enforcePermission(ed, PermissionAction.EDIT, false);
        } catch (Exception ex) {
            logger.warn("Exception: {} while fetching edit permissions for Custom dash id: {}", ex.getMessage(), String.valueOf(dashboardId), ex);
        }

        try {
            deletable = enforcePermission(ed, PermissionAction.DELETE, false);
        } catch (Exception ex) {
            logger.warn("Exception: {} while fetching delete permissions for Custom dash id: {}", ex.getMessage(), String.valueOf(dashboardId), ex);
        }

        try {
            viewable = enforcePermission(ed, PermissionAction.VIEW, false);
        } catch (Exception ex) {
            logger.warn("Exception: {} while fetching view permissions for Custom dash id: {}", ex.getMessage(), String.valueOf(dashboardId), ex);
        }

        return new CustomDashboardPermissions(dashboardId, editable, deletable, viewable);
    }

    @Override
    @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
    public CustomDashboardV2 takeoverDashboard(long dashboardId) throws ServerException {
        // Takeover requires account-level CREATE_DASHBOARDS, not EDIT on the dashboard.
        enforcePermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CREATE_DASHBOARDS, true);

        // The dashboard's owner becomes the current identity, and a summary DTO is returned.
        CustomDashboardEntity dashboard = daoHelper.updateDashboardOwner(dashboardId, getCurrentIdentityEntity(), userLoginContext.getCurrentAccountId());
        return dashboard.toSummaryDTO();
    }

    private EntityManager getEntityManager() {
        return emProvider.get();
    }

    @VisibleForTesting
    void updateAuthRealmCache(long identityId, UserEntity userEntity, AccountEntity account) throws IllegalOperationException {
        // Every check runs before any session state is set, so a failure leaves the session
        // unchanged.
        if (userEntity == null || userEntity.isMarkedAsDeleted()) {
            throw new IllegalOperationException("No active user found for the requested resource");
        }

        if (account == null) {
            throw new IllegalOperationException("No account found for the requested resource");
        }

        AControllerSessionBean.setCurrentAccountId(account.getId());
        AControllerSessionBean.setCurrentIdentityId(identityId);
        // AuthRealm is given the user name, the account name and the user's security provider
        // type.
        AuthRealm.setUserSecurityProviderType(userEntity.getName(), account.getName(), userEntity.getSecurityProviderType());
    }

    @VisibleForTesting
    boolean isSystemRole() {
        // This static call is wrapped in an instance method so tests can override it.
        return UserLoginContext.isSystemRole();
    }

    static boolean isTemplate(CustomDashboardEntity customDashboardEntity) {
        // When the dashboard has a UI state, that state's template flag decides, even if the
        // entity's own flag differs.
        CustomDashboardUIState customDashboardUIState = customDashboardEntity.getDashboardUIState();

        if (customDashboardUIState != null) {
            return customDashboardUIState.getIsTemplate();
        }

        return customDashboardEntity.isTemplate();
    }

    static Set<CustomDashboardEntity> filter(List<CustomDashboardEntity> allCustomDashes, boolean returnTemplates) {
        // The method keeps the dashboards whose template status equals the flag. Collecting into a
        // Set merges entries that compare equal.
        return allCustomDashes.stream().filter(f -> returnTemplates == isTemplate(f)).collect(Collectors.toSet());
    }

    @VisibleForTesting
    IdentityEntity getCurrentIdentityEntity() throws UnauthorizedAccessException {
        // A missing request context throws UnauthorizedAccessException.
        final long identityId = getRequestContext().getIdentityId();
        return identityManager.getIdentityEntityById(identityId);
    }

    @VisibleForTesting
    CustomDashboardEntity getCustomDashboardEntityWithAuditSession(long dashboardId) throws ServerException {
        CustomDashboardEntity dashboardEntity = dashboardDao.findById(dashboardId);

        // Missing dashboards and war rooms are returned straight from findById. Other dashboards
        // are reloaded within the current account, so one from another account raises
        // ObjectNotFoundException.
        if (dashboardEntity == null || dashboardEntity.isWarRoom()) {
            return dashboardEntity;
        }

        return getCustomDashboardEntity(dashboardEntity.getId());
    }

    private Set<CustomDashboardEntity> getDashboardsByQuery(CustomDashboardQuery customDashboardQuery) throws ServerException {
        Boolean returnTemplates = customDashboardQuery.getReturnTemplates();
        // The flag is a Boolean and must be set; null is refused.
        if (returnTemplates == null) {
            throw new IllegalObjectStateException("Must specify flag to return templates in query");
        }

        EntityDefinition[] entityDefinitions = customDashboardQuery.getAssociatedEntityDefinitions();
        //templates associated with entities are looked up through the application of those entities
        if (returnTemplates && entityDefinitions != null && entityDefinitions.length != 0) {

            // All entities must share one type and one application. Every associated object of
            // that application is then checked against them.
            final long applicationId = validateEntitiesAndGetAssociatedApplication(entityDefinitions);
            List<CustomDashboardAssociatedObjectEntity> associatedObjects = associatedObjectDao.getByApplication(applicationId);

            Set<CustomDashboardEntity> customDashboardEntities = new HashSet<>();
            //dashes with no associated objects should not be returned through a match on an entity id...
            for (CustomDashboardAssociatedObjectEntity associatedObject : associatedObjects) {
                updateFilteredTemplatesWithViewPermission(entityDefinitions, customDashboardEntities, associatedObject);
            }
            return customDashboardEntities;
        }

        // Otherwise the current account's dashboards are filtered by the template flag, and any
        // entity definitions in the query are ignored.
        final long accountId = userLoginContext.getCurrentAccountId();
        final List<CustomDashboardEntity> allCustomDashes = daoHelper.getDashboardsByAccountId(accountId);
        return filter(allCustomDashes, returnTemplates);
    }

    private void updateFilteredTemplatesWithViewPermission(EntityDefinition[] entityDefinitions, Set<CustomDashboardEntity> dashboards, CustomDashboardAssociatedObjectEntity associatedObject) throws ServerException {
        for (EntityDefinition entityDefinition : entityDefinitions) {
            // The associated object must match an entity on both type and id. For example, with
            // entities [NODE 5, NODE 9], an object for NODE 9 whose dashboard is a template adds
            // that dashboard if the user has VIEW on it.
            if (associatedObject.getAssociatedEntityType() == entityDefinition.getEntityType() && associatedObject.getAssociatedEntityId() == entityDefinition.getEntityId()) {
                CustomDashboardEntity dashboard = associatedObject.getDashboard();
                if (isTemplate(dashboard)) {
                    // With throwException false, a missing VIEW right skips the dashboard instead
                    // of failing the query.
                    boolean permission = enforcePermission(new EntityDefinition(EntityType.DASHBOARD, dashboard.getId()), PermissionAction.VIEW, false);
                    if (permission) {
                        dashboards.add(dashboard);
                    }
                    // stop at the first matching template
                    return;
                }
            }
        }
    }

    private long validateEntitiesAndGetAssociatedApplication(EntityDefinition[] entityDefinitionsToAssociate) throws ServerException {
        // A null or empty array is refused.
        if (entityDefinitionsToAssociate == null || entityDefinitionsToAssociate.length == 0) {
            throw new IllegalOperationException("NULL array sent to validate");
        }
        //all entities must have the same entity type and belong to the same application
        EntityDefinition ed = entityDefinitionsToAssociate[0];
        for (EntityDefinition entityDefinitionToAssociate : entityDefinitionsToAssociate) {
            // Each entity is compared with the first one; any type mismatch is logged and refused.
            if (entityDefinitionToAssociate.getEntityType() != ed.getEntityType()) {
                String message = String.format("Found entity type: %s not the same as another entity type: %s", entityDefinitionToAssociate.getEntityType().name(), ed.getEntityType().name());
                logger.warn(message);
                throw new IllegalOperationException(message);
            }
        }
        // The metadata cache resolves the first entity's application, which the others are
        // compared against.
        final ApplicationProto.Application app = metadataCache.getApplicationByEntity(ed.getEntityType(), ed.getEntityId());
        //compare the application of each of the other entities with the one of the first entity
        long appIdForFirstEntityDef = app.getId();
        // The loop starts at 1 because entity 0 is the reference. For example, [COMPONENT 1 in
        // application 10, COMPONENT 2 in application 11] fails at i = 1.
        for (int i = 1; i < entityDefinitionsToAssociate.length; i++) {
            EntityDefinition ithEntityDefinition = entityDefinitionsToAssociate[i];
            final ApplicationProto.Application ithApp = metadataCache.getApplicationByEntity(ithEntityDefinition.getEntityType(), ithEntityDefinition.getEntityId());
            if (ithApp.getId() != appIdForFirstEntityDef) {
                String message = String.format("Application for entity id: %s %s is not the same as %s %s", ed.getEntityId(), ed.getEntityType().name(), ithEntityDefinition.getEntityId(), ithEntityDefinition.getEntityType().name());
                logger.warn(message);
                throw new IllegalOperationException(message);
            }
        }

        return appIdForFirstEntityDef;
    }

    private void updateWarRoomLastAccessDate(long dashboardId) throws ServerException {
        // If no war room is found for the dashboard, nothing is updated.
        WarRoomEntity warRoomEntity = warRoomManagerInternal.findWarRoomByCustomDashboardId(dashboardId);
        if (warRoomEntity != null) {
            warRoomEntity.markAccessToThisWarRoom();
        }
    }

    private Map<IEntityDefinition, PerformanceState> getPerformanceStatesForEntitiesInternal(Set<Long> entityIds, EntityType entityType, TimeRangeSpecifier trs) {
        //the state of an entity comes from the severity of the incidents affecting it in the time range, else it is normal
        Map<Long, SeveritySummary> severitySummaries = incidentMgr.getSeverityLevelForAffectedEntities(trs.getTimeRange(), entityType, entityIds);

        Map<IEntityDefinition, PerformanceState> performanceStateMap = new HashMap<>();
        for (long entityId : entityIds) {
            // Entities with no incident in the range stay NORMAL unless the policy branch below
            // applies.
            PerformanceState performanceState = PerformanceState.NORMAL;

            SeveritySummary severitySummary = severitySummaries.get(entityId);
            if (severitySummary != null) {
                performanceState = severitySummary.getPerformanceState();
            } else if (entityType.equals(EntityType.POLICY)) {
                //a disabled health rule gets an unknown state
                Map<Long, Boolean> hrEnabledState = policyDao.getHealthRuleEnabledStatus(entityIds);
                if (hrEnabledState.get(entityId) == Boolean.FALSE) {
                    performanceState = PerformanceState.UNKNOWN;
                }
            }

            // Keys are entity definitions built from the requested type and each id, so every
            // requested id appears exactly once.
            performanceStateMap.put(new EntityDefinition(entityType, entityId), performanceState);
        }
        return performanceStateMap;
    }

    private CustomDashboardEntity getCustomDashboardEntity(long dashboardId) throws ServerException {
        // The lookup is scoped to the current account. A miss throws, unlike
        // getCustomDashboardEntityWithAuditSession, which can return null.
        CustomDashboardEntity dashboard = daoHelper.getCustomDashboardEntity(dashboardId, userLoginContext.getCurrentAccountId());

        if (dashboard == null) {
            throw new ObjectNotFoundException(String.format("Invalid dashboard id: %s specified", dashboardId));
        }
        return dashboard;
    }

    private static void setMetricMatchCriteriaToUseActiveBaseline(List<MetricMatchCriteriaEntity> mmcs) {
        for (MetricMatchCriteriaEntity mmc : mmcs) {
            // The criteria are kept and only their flag is changed; an empty list changes nothing.
            mmc.setUseActiveBaseline(true);
        }
    }

    @VisibleForTesting
    RequestContext getRequestContext() throws UnauthorizedAccessException {
        // Guava's Optional, as supplied by the provider.
        Optional<RequestContext> requestContextOptional = requestContextProvider.get();
        if (!requestContextOptional.isPresent()) {
            throw new UnauthorizedAccessException("Could not find valid Request Context.");
        }

        return requestContextOptional.get();
    }

    private CustomDashboardEntity validateSecurityTokenAndReturnOwningDashboard(String token) {
        CustomDashboardEntity dashboardEntity = getDashboardForSecurityToken(token);
        if (dashboardEntity != null) {
            SharedEntityStateEntity sharedEntityState = dashboardEntity.getSharedEntityState();
            // A dashboard counts as shared only when it has shared state and sharing has not been
            // revoked; anything else returns null.
            if (sharedEntityState != null && !sharedEntityState.isSharingRevoked()) {
                return dashboardEntity;
            }
        }

        return null;
    }

    private CustomDashboardEntity enforcePermission(long dashboardId, PermissionAction permission) throws ServerException {
        // The permission is checked before the load, so a caller without the right gets the
        // permission error, not a not-found error.
        enforcePermission(new EntityDefinition(EntityType.DASHBOARD, dashboardId), permission, true);
        CustomDashboardEntity dashboard = getCustomDashboardEntityWithAuditSession(dashboardId);
        if (dashboard == null) {
            throw new ObjectNotFoundException("ID000519 Dashboard does not exist, id: " + dashboardId);
        }
        return dashboard;
    }

    private boolean enforcePermission(EntityDefinition ed, PermissionAction permission, boolean throwException) throws ServerException {
        // Callers that pass false use the returned boolean. Callers that pass true ignore it and
        // rely on the check throwing.
        return permissionManager.checkPermission(ed, permission, throwException);
    }

    private void invalidateCacheOnCreation(long dashboardId) {
        // Used after both creation and deletion. The dashboard leaves the cache only after a
        // successful commit.
        transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener() {
            @Override
            protected void doSuccessfulAfterCompletion() {
                metadataCache.removeDashboard(dashboardId);
            }
        });
    }

    private CustomDashboardAssociatedObject buildAssociatedObject(EntityDefinition entityDefinition, long applicationId) {
        CustomDashboardAssociatedObject associatedObject = new CustomDashboardAssociatedObject();
        associatedObject.setAssociatedId(entityDefinition.getEntityId());
        associatedObject.setAssociatedType(entityDefinition.getEntityType());
        associatedObject.setApplicationId(applicationId);
        // The name has the form entity type name, a colon, then the id; for example
        // "APPLICATION_COMPONENT:12".
        associatedObject.setName(entityDefinition.getEntityType().name() + ":" + entityDefinition.getEntityId());
        return associatedObject;
    }

}
