/*
 * Wraps CustomDashboardDao with the checks dashboards need around persistence: name uniqueness per
 * account, widget metric criteria that point at the account's own applications, and
 * view/edit/delete permission through the permissions manager. Creation hydrates a new entity from
 * the V2 DTO, validates it, and calls create unless the entity is already persisted. Reads filter
 * ids by permission before loading them. Newly created entities and those returned by single
 * lookups get the audit session attached.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.dashboard.db.CustomDashboardDao;
import com.appdynamics.platform.dashboard.entity.CustomDashboardConverter;
import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.appdynamics.platform.dashboard.entity.MetricMatchCriteriaEntity;
import com.appdynamics.platform.dashboard.entity.WidgetEntity;
import com.appdynamics.platform.dashboard.entity.WidgetMetricMatchCriteriaEntity;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AScopedConfigEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.interceptor.Interceptors;
import javax.persistence.EntityExistsException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Interceptors(GuiceInterceptor.class)
public class CustomDashboardDaoHelper {
    private static final Logger logger = LoggerFactory.getLogger(CustomDashboardDaoHelper.class);
    /**
     * Message for the ObjectAlreadyExistsException thrown by validateDashboardName.
     */
    private static final String DASHBOARD_ALREADY_EXISTS = "Dashboard already exist";

    private final AuditLogService auditLogService;
    private final IPermissionsManagerInternal permissionManager;

    private final CustomDashboardDao dashboardDao;

    /**
     * All three collaborators come from injection and are kept in final fields; the class holds no
     * other state.
     */
    @Inject
    public CustomDashboardDaoHelper(AuditLogService auditLogService,
                                    CustomDashboardDao dashboardDao,
                                    IPermissionsManagerInternal permissionManager) {
        this.auditLogService = auditLogService;
        this.dashboardDao = dashboardDao;
        this.permissionManager = permissionManager;
    }

    /**
     * Unlike the scoped variant, this sets no creator, timestamps or account and runs no
     * name-uniqueness check before saving; only the widget criteria check in
     * saveCustomDashboardEntity applies.
     */
    public CustomDashboardEntity createCustomDashboardEntity(CustomDashboardV2 customDashboardV2, AccountEntity accountEntity) throws ServerException {
        logger.debug("createCustomDashboardEntity for account: {}", accountEntity.getName());
        CustomDashboardEntity entity = new CustomDashboardEntity();
        auditLogService.attachAuditSession(entity);
        return saveCustomDashboardEntity(customDashboardV2, accountEntity, entity);
    }

    public CustomDashboardEntity createCustomDashboardEntityScoped(CustomDashboardV2 customDashboardV2, AccountEntity accountEntity, IdentityEntity identityEntity) throws ServerException {
        logger.debug("createCustomDashboardEntityScoped for account: {}", accountEntity.getName());
        CustomDashboardEntity entity = new CustomDashboardEntity();
        auditLogService.attachAuditSession(entity);

        // The entity is used through its AScopedConfigEntity supertype to set creator, modifier,
        // times and account. One clock reading is shared, so the created and modified times are
        // equal.
        AScopedConfigEntity scopedEntity = entity;
        scopedEntity.setCreatedBy(identityEntity);
        scopedEntity.setModifiedBy(identityEntity);
        long currentTimeMillis = ClockUtils.getCurrentTime();
        scopedEntity.setCreatedOn(currentTimeMillis);
        scopedEntity.setModifiedOn(currentTimeMillis);
        scopedEntity.setAccount(accountEntity);

        // The name check runs on the DTO's id, name, template and war-room flags before hydration,
        // so a clash throws before the DAO is asked to create anything.
        validateDashboardName(customDashboardV2, accountEntity.getId());

        return saveCustomDashboardEntity(customDashboardV2, accountEntity, entity);
    }

    /**
     * Validates the name against the account before copying DTO fields onto the entity, so a
     * duplicate leaves the entity unchanged. It then passes the identity to the DAO update.
     */
    public void updateDashboard(CustomDashboardV2 dto, CustomDashboardEntity dashboard, IdentityEntity identityEntity, long accountId) throws ServerException {
        validateDashboardName(dto, accountId);
        dashboardDao.hydrateFromDTO(dashboard, dto);
        dashboardDao.update(dashboard, identityEntity);
    }

    /**
     * Loads the dashboard within the account and throws ObjectNotFoundException if it is missing,
     * with no permission check. It attaches the audit session before the DAO changes the owner.
     */
    CustomDashboardEntity updateDashboardOwner(long dashboardId, IdentityEntity identityEntity, long accountId) throws ServerException {
         CustomDashboardEntity dashboard = dashboardDao.getById(dashboardId, accountId);
        if (dashboard == null) {
            throw new ObjectNotFoundException(String.format("Invalid dashboard id: %d specified", dashboardId));
        }
        auditLogService.attachAuditSession(dashboard);
        dashboardDao.updateDashboardOwner(dashboard, identityEntity);
        return dashboard;
    }

    /**
     * Hydrates the entity from the DTO, checks the widget criteria against the account, then
     * creates it only if it is not already persisted explicitly. An existing row with the same id,
     * whether found beforehand or reported as EntityExistsException, becomes
     * ObjectAlreadyExistsException with the DTO name and class.
     */
    private CustomDashboardEntity saveCustomDashboardEntity(CustomDashboardV2 customDashboardV2,
                                                            AccountEntity accountEntity,
                                                            CustomDashboardEntity customDashboardEntity)
            throws ServerException {
        dashboardDao.hydrateFromDTO(customDashboardEntity, customDashboardV2);
        setCustomCreateProperties(customDashboardEntity, accountEntity);

        if (!customDashboardEntity.isPersistedExplicitly()) {
            String alreadyExistsMsg = String.format("Object [name=%s; type=%s] already exists", customDashboardV2.getName(), customDashboardV2.getClass().getName());

            // A null id skips the lookup and leaves duplicate detection to create.
            if (customDashboardEntity.getId() != null) {
                if(dashboardDao.getById(customDashboardEntity.getId()) != null) {
                    throw new ObjectAlreadyExistsException(alreadyExistsMsg);
                }
            }
            try {
                dashboardDao.create(customDashboardEntity);
            } catch (EntityExistsException e) {
                throw new ObjectAlreadyExistsException(alreadyExistsMsg);
            }
        }
        return customDashboardEntity;
    }

    /**
     * Returns null instead of throwing when no permission of any kind exists for this dashboard
     * id, so callers must handle null.
     */
    public CustomDashboardEntity getCustomDashboardEntity(long id, long accountId) throws ServerException {
        if (!permissionManager.isAnyPermissionAvailable(EntityType.DASHBOARD, id))
            return null;
        CustomDashboardEntity entity = dashboardDao.getById(id, accountId);
        auditLogService.attachAuditSession(entity);
        return entity;
    }

    /**
     * Walks every widget's data series and throws IllegalObjectStateException on the first
     * criteria whose application is not assigned to the given account. Widgets with null or empty
     * data series, and series without criteria, are skipped.
     */
    public void validateMetricMatchCriteriaApplication(CustomDashboardEntity customDashboardEntity, AccountEntity currentAccount) throws ServerException {
        for (WidgetEntity widgetEntity : customDashboardEntity.getWidgets()) {
            Collection<WidgetMetricMatchCriteriaEntity> dataSeries = widgetEntity.getDataSeries();
            if (dataSeries != null && !dataSeries.isEmpty()) {
                for (WidgetMetricMatchCriteriaEntity criteriaEntity : dataSeries) {
                    MetricMatchCriteriaEntity criteria = criteriaEntity.getMetricMatchCriteria();
                    if (criteria != null && !criteria.getApplication().isAssignedToAccount(currentAccount)) {
                        throw new IllegalObjectStateException(String.format("widget metric match criteria [%s, %s] is assigned to an invalid application; application id: %d", criteriaEntity.getWidgetGuid(), criteriaEntity.getName(), criteria.getApplication().getId()));
                    }
                }
            }
        }
    }

    /**
     * Runs after hydration in saveCustomDashboardEntity, so it checks the widgets taken from the
     * DTO.
     */
    private void setCustomCreateProperties(CustomDashboardEntity entity, AccountEntity accountEntity) throws ServerException {
        validateMetricMatchCriteriaApplication(entity, accountEntity);
    }

    /**
     * Reuses the permission-filtered lookup, so a dashboard the user cannot access reports
     * ObjectNotFoundException rather than a permission error. Deletion also requires the dashboard
     * to belong to the account.
     */
    public void deleteCustomDashboardEntity(long id, AccountEntity accountEntity) throws ServerException {
        CustomDashboardEntity customDashboardEntity = getCustomDashboardEntity(id, accountEntity.getId());
        if (customDashboardEntity == null) {
            throw new ObjectNotFoundException("Object is not present");
        }

        if (!customDashboardEntity.isAssignedToAccount(accountEntity)) {
            throw new IllegalOperationException("The current user cannot delete object :" + customDashboardEntity.getId());
        }
        dashboardDao.delete(customDashboardEntity);
    }

    /**
     * Converts to V2 and gives each widget a new random guid. It copies that guid onto the
     * widget's metric match criteria so they stay linked, then converts back.
     */
    public CustomDashboard regenerateWidgetGuid(CustomDashboard dto) {
        CustomDashboardV2 dtoV2 = CustomDashboardConverter.toV2(dto);
        Widget[] widgets = dtoV2.getWidgets();
        if (widgets != null) {
            for (Widget widget : widgets) {
                UUID uuid = UUID.randomUUID();
                widget.setGuid(uuid.toString());
                WidgetMetricMatchCriteriaV2[] wmmcs = widget.getWidgetsMetricMatchCriterias();
                if (wmmcs != null) {
                    for (WidgetMetricMatchCriteriaV2 wmmc : wmmcs) {
                        wmmc.setWidgetGuid(uuid.toString());
                    }
                }
            }
        }
        return CustomDashboardConverter.fromV2(dtoV2);
    }

    /**
     * Differs from getDashboardsByAccountId only by the extra false argument to getIdsByAccountId;
     * both then drop the ids the user has no permission for.
     */
    public List<CustomDashboardEntity> getNonWarroomDashboardsByAccountId(long accountId) {
        Set<Long> dashboardIds = dashboardDao.getIdsByAccountId(accountId, false);
        return fetchPermittedDashboards(dashboardIds);
    }

    public List<CustomDashboardEntity> getDashboardsByAccountId(long accountId) {
        Set<Long> dashboardIds = dashboardDao.getIdsByAccountId(accountId);
        return fetchPermittedDashboards(dashboardIds);
    }

    /**
     * Checks existence before permission, so a missing name gives ObjectNotFoundException and an
     * existing but inaccessible one gives PermissionException.
     */
    public CustomDashboardEntity getDashboardByNameAndAccountId(String name, long accountId) throws ServerException {
        CustomDashboardEntity dashboard = dashboardDao.getByNameAndAccountId(name, accountId, false);

        if (dashboard == null) {
            throw new ObjectNotFoundException("Dashboard is not present");
        }
        if (!hasPermission(dashboard.getId())) {
            throw new PermissionException("Current user does not have access to this operation");
        }
        auditLogService.attachAuditSession(dashboard);

        return dashboard;
    }

    /**
     * Uses the second element of each row as the dashboard name; a null there becomes the string
     * 'null'.
     */
    public String getUniqueDashboardNameByAccountId(String name, long accountId) {
        List<Object[]> allIdNamePair = dashboardDao.getAllNamesByAccountId(accountId, false);
        Set<String> currNames = allIdNamePair.stream().map(dashboard -> String.valueOf(dashboard[1])).collect(Collectors.toSet());
        return getUniqueName(name, currNames);
    }

    private List<CustomDashboardEntity> fetchPermittedDashboards(Set<Long> dashboardIds) {
        // Makes one permission check per id, each possibly up to three manager calls; the DAO
        // loads only the permitted ids.
        List<Long> permittedIds = dashboardIds.stream().filter(this::hasPermission).collect(Collectors.toList());
        return dashboardDao.batchFindById(permittedIds, false);
    }

    /**
     * True if the user may view, edit or delete, and the checks stop at the first granted action.
     * A ServerException from the manager is logged and counted as no permission.
     */
    private boolean hasPermission(long dashboardId) {
        try {
            EntityDefinition affectedEntity = new EntityDefinition(EntityType.DASHBOARD, dashboardId);
            return permissionManager.checkPermission(affectedEntity, PermissionAction.VIEW, false) ||
                   permissionManager.checkPermission(affectedEntity, PermissionAction.EDIT, false) ||
                   permissionManager.checkPermission(affectedEntity, PermissionAction.DELETE, false);
        } catch (ServerException e) {
            logger.warn("ID000547 Permission check failed for dashboardId: {} ", dashboardId, e);
        }
        return false;
    }

    /**
     * Throws when the DAO reports that the id, name, template and war-room combination breaks the
     * account's uniqueness constraint.
     */
    private void validateDashboardName(CustomDashboardV2 dto, long accountId) throws ObjectAlreadyExistsException {
        boolean uniqueDashboard = dashboardDao.checkDashboardUniqueKeyConstraint(
                dto.getId(), dto.getName(), dto.isTemplate(), dto.isWarRoom(), accountId);
        if (!uniqueDashboard) {
            throw new ObjectAlreadyExistsException(DASHBOARD_ALREADY_EXISTS);
        }
    }

    /**
     * Compares case-insensitively and appends _1, _2 and so on to the original name, never to a
     * previous attempt. Example: name 'Ops' with existing {'ops', 'Ops_1'} tries 'ops' (taken),
     * then 'Ops_1' (taken), then returns 'Ops_2'.
     */
    private String getUniqueName(String name, Set<String> currentNames) {
        Set<String> lowerCaseNames = currentNames.stream().map(String::toLowerCase).collect(Collectors.toSet());
        int suffix = 1;
        String uniqueName = name;
        while (lowerCaseNames.contains(uniqueName.toLowerCase())) {
            uniqueName = name + "_" + suffix++;
        }
        return uniqueName;
    }
}
