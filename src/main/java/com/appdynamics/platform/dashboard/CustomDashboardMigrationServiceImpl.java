/*
 * Migrates custom dashboards that still hold legacy XML content to the V2 stored format.
 * migrateDashboards is allowed only for the system role. It walks every dashboard returned by
 * findAllByXmlContent and hands each one to migrateDashboardIfNeeded. That method records a task
 * in a static map keyed by dashboard id, submits the task to an executor and blocks until the task
 * finishes. The task logs in as the system user, swaps the SecurityContext, and calls
 * migrateDashboard, which regenerates widget guids and writes the converted content back to the
 * entity. Counts go into the CustomDashboardMigrationStatus passed down the chain, and the map
 * entry is removed when the task ends.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.dashboard.db.CustomDashboardDao;
import com.appdynamics.platform.dashboard.entity.CustomDashboardConverter;
import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardMigrationStatus;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.sun.enterprise.security.SecurityContext;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class CustomDashboardMigrationServiceImpl implements CustomDashboardMigrationService {
    private static final Logger logger = LoggerFactory.getLogger(CustomDashboardMigrationServiceImpl.class);
    /**
     * Every message below starts with this id, and SLF4J fills their {} placeholders in order,
     * first with the dashboard id and then with its name.
     */
    private static final String MIGRATION_LOG_ID = "ID000158";
    private static final String DASHBOARD_MIGRATE_MSG = MIGRATION_LOG_ID + ": Custom dashboard {} of name '{}' need to be migrated to the new format. Its legacy XML content is:\n {}";
    private static final String MIGRATION_OF_DASHBOARD_FAILED = MIGRATION_LOG_ID + ": Migration of custom dashboard {} of name '{}' failed.";
    private static final String MIGRATION_TASK_DID_NOT_FINISH = MIGRATION_LOG_ID + ": Migration task for custom dashboard {} of name '{}' did not finish as expected.";
    private static final String START_MIGRATING_DASHBOARD = MIGRATION_LOG_ID + ": Start migrating custom dashboard {} of name '{}'";
    private static final String SUCCEEDED_IN_MIGRATING_DASHBOARD = MIGRATION_LOG_ID + ": Succeeded in migrating custom dashboard {} of name '{}'";
    /**
     * The first placeholder takes "failed" or "successful" and the second takes the counts string
     * built in migrateDashboards.
     */
    private static final String DASHBOARD_MIGRATION_STATS = MIGRATION_LOG_ID + ": Migration of custom dashboards {}: {}";

    /**
     * The executor is obtained by the name "dashboard-migration" through registerExecutorIfAbsent
     * when this instance is built, with its thread limit read from ControllerFlags.
     */
    private final ExecutorService migrationService = ExecutorRegistry.getInstance()
            .registerExecutorIfAbsent(
                    "dashboard-migration",
                    ExecutorConfig.builder().threadLimits(
                            ControllerFlags.getInstance().getDashboardMigrationThreadPoolSize()).build())
            .get();
    /**
     * Static, so every instance of this class sees the same entries. An id is present from just
     * before its task is submitted until the task's finally block removes it, and
     * isMigrationOngoing reads it to skip a dashboard that already has a task.
     */
    private static final Map<Long, CustomDashboardMigrationTask> migrationTasks = new ConcurrentHashMap<Long, CustomDashboardMigrationTask>();
    /**
     * Guards the map: put runs under the write lock and containsKey runs under the read lock.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();

    private final IPermissionsManagerInternal permissionManager;
    private final CustomDashboardDao dashboardDao;
    private final IIdentityManager identityManager;
    private final RequestContextOptionalProvider requestContextProvider;

    @Inject
    public CustomDashboardMigrationServiceImpl(IPermissionsManagerInternal permissionManager,
            CustomDashboardDao dashboardDao, IIdentityManager identityManager,
            RequestContextOptionalProvider requestContextProvider) {
        this.permissionManager = permissionManager;
        this.dashboardDao = dashboardDao;
        this.identityManager = identityManager;
        this.requestContextProvider = requestContextProvider;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomDashboardMigrationStatus migrateDashboards() throws ServerException {
        // Any caller without the system role gets a PermissionException before the DAO is queried.
        if (!isSystemRole()) {
            throw new PermissionException("Current user does not have access to this operation.");
        }
        CustomDashboardMigrationStatus migrationStatus = new CustomDashboardMigrationStatus();
        // Total counts every dashboard returned here. Total legacy is counted only inside a task,
        // so dashboards with null XML, or ones that already have a task, raise total but not
        // legacy.
        for (CustomDashboardEntity entity : dashboardDao.findAllByXmlContent()) {
            migrationStatus.incrementTotal();
            // The request context is fetched once per dashboard, so a missing context throws
            // UnauthorizedAccessException on the first dashboard and never when the query returns
            // nothing.
            migrateDashboardIfNeeded(entity, migrationStatus, getRequestContext().getIdentityId());
        }

        // For example, 5 dashboards of which 3 are legacy and 1 fails give "Total [5]; Total
        // Legacy [3]; Migration Succeeded [2]; Migration Failed [1];", logged at warn.
        String status = String.format("Total [%d]; Total Legacy [%d]; Migration Succeeded [%d]; Migration Failed [%d];",
                migrationStatus.getTotal(), migrationStatus.getTotalLegacy(),
                migrationStatus.getMigrationSuccessCount(), migrationStatus.getMigrationFailureCount());
        if (migrationStatus.getMigrationFailureCount() > 0) {
            logger.warn(DASHBOARD_MIGRATION_STATS, "failed", status);
        } else {
            logger.info(DASHBOARD_MIGRATION_STATS, "successful", status);
        }
        return migrationStatus;
    }

    /**
     * Returns the migrated dashboard when a task runs and completes. On every other path it
     * returns the unmigrated conversion of the entity, and it never throws for a task failure.
     */
    @Override
    public CustomDashboard migrateDashboardIfNeeded(CustomDashboardEntity dashboardEntity,
            CustomDashboardMigrationStatus migrationStatus, long identityId) {

        // Converted through toDTO and fromV2 first, so the early returns below still hand back a
        // usable DTO.
        CustomDashboard dashboard = CustomDashboardConverter.fromV2(dashboardEntity.toDTO());

        if (dashboardEntity.getXMLContent() == null) {
            return dashboard;
        }

        logger.info(DASHBOARD_MIGRATE_MSG, dashboardEntity.getId(), dashboardEntity.getName(),
                dashboardEntity.getXMLContentString());
        // If a task for this id is already registered, the dashboard is returned unmigrated and is
        // not counted in the status.
        if (!isMigrationOngoing(dashboard.getId())) {
            CustomDashboardMigrationTask migrationTask = new CustomDashboardMigrationTask(dashboard, migrationStatus,
                    identityId, this);

            rwLock.writeLock().lock();
            try {
                migrationTasks.put(dashboard.getId(), migrationTask);
            } catch (Exception e) {
                logger.warn(MIGRATION_TASK_DID_NOT_FINISH, dashboardEntity.getId(), dashboardEntity.getName(), e);
                return dashboard;
            } finally {
                rwLock.writeLock().unlock();
            }

            try {
                Future<CustomDashboard> migrator = migrationService.submit(migrationTask);
                // get blocks the caller until the task finishes, so migrateDashboards handles one
                // dashboard at a time even though the pool may have several threads. A
                // LoginException inside the task reaches here wrapped by the Future, is logged,
                // and the unmigrated dashboard is returned.
                return migrator.get();
            } catch (Exception e) {
                logger.warn(MIGRATION_TASK_DID_NOT_FINISH, dashboardEntity.getId(), dashboardEntity.getName(), e);
                return dashboard;
            }
        }
        return dashboard;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomDashboard migrateDashboard(CustomDashboard dto, long identityId) throws IllegalObjectStateException {
        IdentityEntity identityEntity = identityManager.getIdentityEntityById(identityId);
        CustomDashboard dashboardWithUpdatedGuid = regenerateWidgetGuid(dto);
        logger.info(START_MIGRATING_DASHBOARD, dashboardWithUpdatedGuid.getId(), dashboardWithUpdatedGuid.getName());
        dashboardWithUpdatedGuid.cleanup();
        CustomDashboardV2 dtoV2 = CustomDashboardConverter.toV2(dashboardWithUpdatedGuid);
        // The entity is loaded by the dashboard's id and overwritten from the V2 DTO before update
        // is called.
        CustomDashboardEntity entity = dashboardDao.findById(dashboardWithUpdatedGuid.getId());
        dashboardDao.hydrateFromDTO(entity, dtoV2);
        dashboardDao.update(entity, identityEntity);
        CustomDashboard updatedDashboard = CustomDashboardConverter.fromV2(entity.toDTO());
        logger.info(SUCCEEDED_IN_MIGRATING_DASHBOARD, dashboardWithUpdatedGuid.getId(), dashboardWithUpdatedGuid.getName());
        return updatedDashboard;
    }

    /**
     * Each widget gets a fresh random UUID, and the same string is set as widgetGuid on each of
     * its metric match criteria, so a widget with two criteria ends up with guid g and both
     * criteria point to g. A null widget array, or a null criteria array, is skipped.
     */
    private CustomDashboard regenerateWidgetGuid(CustomDashboard dto) {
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
     * True while a task for this id is registered in the shared map.
     */
    private boolean isMigrationOngoing(long dashboardId) {
        try {
            rwLock.readLock().lock();
            return migrationTasks.containsKey(dashboardId);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    @VisibleForTesting
    RequestContext getRequestContext() throws UnauthorizedAccessException {
        // An absent context becomes an UnauthorizedAccessException instead of a null return.
        Optional<RequestContext> requestContextOptional = requestContextProvider.get();
        if (!requestContextOptional.isPresent()) {
            throw new UnauthorizedAccessException("Could not find valid Request Context.");
        }
        return requestContextOptional.get();
    }

    @VisibleForTesting
    boolean isSystemRole() {
        // Package-private and non-static, so tests can replace the static role check.
        return UserLoginContext.isSystemRole();
    }

    /**
     * A Callable run on the migration executor. It carries one dashboard, the shared status (which
     * may be null), the identity to record on the update, and the service to call back into.
     */
    private class CustomDashboardMigrationTask implements Callable<CustomDashboard> {

        private final CustomDashboard customDashboard;
        private final CustomDashboardMigrationStatus migrationStatus;
        private final long identityId;
        /**
         * Set to the enclosing service in migrateDashboardIfNeeded, and used to reach
         * migrateDashboard from the worker thread.
         */
        private final CustomDashboardMigrationService self;

        private CustomDashboardMigrationTask(CustomDashboard customDashboard,
                CustomDashboardMigrationStatus migrationStatus,
                long identityId, CustomDashboardMigrationService self) {
            this.customDashboard = customDashboard;
            this.migrationStatus = migrationStatus;
            this.identityId = identityId;
            this.self = self;
        }

        @Override
        public CustomDashboard call() throws Exception {
            // A fresh tracker starts each run with success set to false. Any exception not caught
            // below therefore counts as a failure with a null error message.
            StatusTracker statusTracker = new StatusTracker();
            try {
                return migrate(customDashboard, identityId, statusTracker);
            } catch (LoginException e) {
                statusTracker.setMigrationSucceded(false);
                statusTracker.setErrorMessages(ExceptionUtils.getRootCauseMessage(e));
                // The failure is recorded before rethrowing, so the finally block still counts it.
                throw new InternalServerException(e);
            } finally {
                // Runs on every outcome, so the id can be migrated again later.
                migrationTasks.remove(customDashboard.getId());
                // When a caller passes null status, only the map entry is cleared.
                if (migrationStatus != null) {
                    migrationStatus.incrementTotalLegacy();
                    if (statusTracker.isMigrationSucceded()) {
                        migrationStatus.incrementMigrationSuccessCount();
                    } else {
                        migrationStatus.incrementMigrationFailureCount();
                        migrationStatus.addMigrationFailure(customDashboard.getId(), customDashboard.getName(),
                                statusTracker.getErrorMessages());
                    }
                }
            }
        }

        private CustomDashboard migrate(CustomDashboard customDashboard, long identityId,
                StatusTracker statusTracker) throws LoginException {
            SecurityContext existingSecurityContext = null;
            // Login happens before the try block, so a failed login skips the reset and logout and
            // is handled by call's LoginException branch.
            UserLoginContext loginContext = new UserLoginContext();
            Subject systemUser = loginContext.login(true);

            try {
                // The previous context is kept so the finally block can restore it on this pooled
                // thread after the system-user context is used.
                existingSecurityContext = SecurityContext.getCurrent();
                SecurityContext.setCurrent(new SecurityContext(systemUser));
                CustomDashboard updatedDashboard = self.migrateDashboard(customDashboard, identityId);
                // Success is set only after migrateDashboard returns normally.
                statusTracker.setMigrationSucceded(true);
                return updatedDashboard;
            } catch (ServerException e) {
                statusTracker.setMigrationSucceded(false);
                statusTracker.setErrorMessages(ExceptionUtils.getRootCauseMessage(e));
                logger.error(MIGRATION_OF_DASHBOARD_FAILED, customDashboard.getId(), customDashboard.getName(), e);
                return customDashboard;
            } finally {
                SecurityContext.reset(existingSecurityContext);
                loginContext.logout();
            }
        }

        /**
         * Holds the outcome of one run. migrate and call write it, and call's finally block reads
         * it to update the shared counts.
         */
        private class StatusTracker {
            private boolean migrationSucceded = false;
            private String errorMessages;

            boolean isMigrationSucceded() {
                return migrationSucceded;
            }

            void setMigrationSucceded(boolean migrationSucceded) {
                this.migrationSucceded = migrationSucceded;
            }

            String getErrorMessages() {
                return errorMessages;
            }

            void setErrorMessages(String errorMessages) {
                this.errorMessages = errorMessages;
            }
        }
    }
}
