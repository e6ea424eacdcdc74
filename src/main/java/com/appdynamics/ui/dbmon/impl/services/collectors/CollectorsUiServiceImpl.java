/*
 * Manages the account's database collectors through the dbmon config store. Reads pass each stored
 * config through password redaction before it is returned, and list entries add license use from a
 * single snapshot of the current account plus a status filled in by a status resolver. Writes are
 * gated in different ways: creation needs the create permission, and turning a disabled collector
 * on needs free licenses, checked against a fresh snapshot. Batch operations report SUCCESS,
 * PARTIAL_SUCCESS or FAILED by comparing the rows affected with the number of ids requested.
 */
package com.appdynamics.ui.dbmon.impl.services.collectors;

import com.appdynamics.dbmon.api.DBMonitorConfigStore;
import com.appdynamics.ui.api.dbmon.dto.DBConfigEditRequest;
import com.appdynamics.ui.api.dbmon.dto.DBConfigEditResponse;
import com.appdynamics.ui.api.dbmon.dto.DBConfigListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBConfigPermissionData;
import com.appdynamics.ui.api.dbmon.dto.DBOperationResponse;
import com.appdynamics.ui.api.dbmon.dto.DBOperationStatus;
import com.appdynamics.ui.api.dbmon.services.CollectorsUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.util.DbCollectorStatusResolver;
import com.appdynamics.ui.dbmon.impl.util.DbMonPermissionChecker;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.dbmon.DBStatusInfo;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.dbmon.license.DBMonLicenseManager;
import com.fenvetra.ee.controller.beans.dbmon.license.LicenseUsageSnapshot;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The database collectors (monitoring configurations) of the account: listing them with their
 * status and license use, and creating, changing, enabling and deleting them. Creating or
 * enabling collectors needs free database monitoring licenses.
 */
public class CollectorsUiServiceImpl implements CollectorsUiService {

    private final DbMonUiServiceLocator serviceLocator;
    private final DbMonPermissionChecker permissionChecker;
    private final DBMonLicenseManager licenseManager;

    @Inject
    public CollectorsUiServiceImpl(DbMonUiServiceLocator serviceLocator, DbMonPermissionChecker permissionChecker,
                                   DBMonLicenseManager licenseManager) {
        this.serviceLocator = serviceLocator;
        this.permissionChecker = permissionChecker;
        this.licenseManager = licenseManager;
    }

    /**
     * Looked up through the locator on each call rather than held in a field.
     */
    private DBMonitorConfigStore getConfigStore() throws ServerException {
        return serviceLocator.getDBMonService().dbMonitorConfigStore();
    }

    /**
     * A fresh usage snapshot for the current account on every call. Callers that handle many
     * collectors fetch it once and share it.
     */
    private LicenseUsageSnapshot getLicenseUsage() throws ServerException {
        return licenseManager.getLicenseUsageSnapshot(serviceLocator.getAccountManager().getCurrentAccount().getId());
    }

    @Override
    public DBConfigListEntry[] getAllCollectors() throws ServerException {
        List<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> configs = getConfigStore().getAll();
        // Fetched once and shared by all entries. Each config is redacted before its entry is
        // built.
        LicenseUsageSnapshot licenseUsage = getLicenseUsage();
        DBConfigListEntry[] entries = new DBConfigListEntry[configs.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = toListEntry(DBMonServiceUtil.dbMonToControllerWithPasswordRedacted(configs.get(i)), licenseUsage);
        }
        return entries;
    }

    @Override
    public DBStatusInfo[] getCollectorsStatus(long[] dbCollectorIdsList) throws ServerException {
        List<Long> ids = new ArrayList<Long>();
        for (long id : dbCollectorIdsList) {
            ids.add(id);
        }
        // Read in one batch. The loop below walks the requested array, not the map, so statuses
        // follow request order. Unknown ids are skipped silently, and a repeated id yields a
        // repeated status.
        Map<Long, com.appdynamics.dbmon.api.dtos.DBMonitorConfig> configs = getConfigStore().getByIds(ids);
        List<DBStatusInfo> statuses = new ArrayList<DBStatusInfo>();
        for (long id : dbCollectorIdsList) {
            com.appdynamics.dbmon.api.dtos.DBMonitorConfig config = configs.get(id);
            if (config != null) {
                DBStatusInfo status = new DBStatusInfo();
                fillStatus(status, DBMonServiceUtil.dbMonToControllerWithPasswordRedacted(config));
                statuses.add(status);
            }
        }
        return statuses.toArray(new DBStatusInfo[statuses.size()]);
    }

    @Override
    @Deprecated
    public DBConfigListEntry[] getAllDbConfigurations() throws ServerException {
        return getAllCollectors();
    }

    /**
     * The collector with its passwords redacted.
     */
    @Override
    public DBMonitorConfig getDbConfiguration(long configurationId) throws ServerException {
        // Throws a ServerException when no collector has the id. Otherwise the stored config comes
        // back with its passwords redacted.
        return DBMonServiceUtil.dbMonToControllerWithPasswordRedacted(getStoredConfiguration(configurationId));
    }

    private com.appdynamics.dbmon.api.dtos.DBMonitorConfig getStoredConfiguration(long configurationId) throws ServerException {
        com.appdynamics.dbmon.api.dtos.DBMonitorConfig config = getConfigStore().getById(configurationId);
        if (config == null) {
            throw new ServerException("No database collector with id " + configurationId);
        }
        return config;
    }

    /**
     * Needs the permission to create collectors; the config manager also checks for free licenses.
     */
    @Override
    public DBMonitorConfig createDbConfiguration(DBMonitorConfig dbMonitorConfig) throws ServerException {
        if (!permissionChecker.canCreateDBCollector()) {
            throw new PermissionException("Not permitted to create database collectors");
        }
        DBMonitorConfig created = serviceLocator.getDBMonitorConfigManager().createDBMonitorConfig(dbMonitorConfig);
        // The created config is read back by its new id, so the caller gets the stored form with
        // passwords redacted.
        return getDbConfiguration(created.getId());
    }

    /**
     * Enabling a disabled collector needs a free license. A secret sent back as the placeholder of
     * the redacted read keeps its stored value.
     */
    @Override
    public DBMonitorConfig updateDbConfiguration(DBMonitorConfig dbMonitorConfig) throws ServerException {
        // The stored copy serves two uses: its enabled flag decides whether a license is needed,
        // and its secrets are restored into the update. An unknown id fails here, before any
        // change is made.
        com.appdynamics.dbmon.api.dtos.DBMonitorConfig current = getStoredConfiguration(dbMonitorConfig.getId());
        // Only a change from disabled to enabled asks for a license. Keeping an enabled collector
        // enabled, or disabling it, needs none.
        if (dbMonitorConfig.isEnabled() && !current.isEnabled() && !getLicenseUsage().hasFreeLicense()) {
            throw new ServerException("No database monitoring license is free to enable the collector");
        }
        com.appdynamics.dbmon.api.dtos.DBMonitorConfig config = DBMonServiceUtil.controllerToDBMon(dbMonitorConfig);
        // This must run before replace, so that placeholders of redacted secrets are swapped for
        // the stored values instead of being written.
        DBMonServiceUtil.restoreRedactedPasswords(config, current);
        return DBMonServiceUtil.dbMonToControllerWithPasswordRedacted(getConfigStore().replace(config));
    }

    @Override
    public DBOperationResponse batchDeleteDbConfigurationByIds(long[] configurationIds) throws ServerException {
        List<Long> ids = new ArrayList<Long>();
        for (long id : configurationIds) {
            ids.add(id);
        }
        // With no ids the store is not called, and response(0, 0) reports SUCCESS.
        int deleted = ids.isEmpty() ? 0 : getConfigStore().deleteByIds(ids);
        // The requested count is the array length, including any repeated ids.
        return response(deleted, configurationIds.length);
    }

    /**
     * Enabling needs a free license for each collector that gets enabled.
     */
    @Override
    public DBOperationResponse updateConfigurationStatusByIds(boolean enabled, long... configurationIds) throws ServerException {
        List<Long> ids = new ArrayList<Long>();
        for (long id : configurationIds) {
            ids.add(id);
        }
        if (ids.isEmpty()) {
            // Nothing to change is reported as SUCCESS with zero entities affected.
            return response(0, 0);
        }
        if (enabled) {
            long toEnable = 0;
            // Counts only collectors that exist and are currently disabled. Unknown ids and
            // collectors that are already enabled need no license, and if none remain no snapshot
            // is taken.
            for (com.appdynamics.dbmon.api.dtos.DBMonitorConfig config : getConfigStore().getByIds(ids).values()) {
                if (!config.isEnabled()) {
                    toEnable++;
                }
            }
            if (toEnable > 0 && !getLicenseUsage().hasFreeLicenses(toEnable)) {
                throw new ServerException("Not enough free database monitoring licenses to enable " + toEnable + " collectors");
            }
        }
        return response(getConfigStore().updateStatusByIds(ids, enabled), configurationIds.length);
    }

    /**
     * For example, 5 requested and 5 affected give SUCCESS, 0 affected gives FAILED, and 3
     * affected gives PARTIAL_SUCCESS. Zero requested and zero affected count as SUCCESS.
     */
    private static DBOperationResponse response(long affected, long requested) {
        DBOperationResponse response = new DBOperationResponse();
        response.numEntitiesAffected = affected;
        response.status = affected == requested ? DBOperationStatus.SUCCESS
                : affected == 0 ? DBOperationStatus.FAILED : DBOperationStatus.PARTIAL_SUCCESS;
        return response;
    }

    @Override
    public boolean isNewConfigCreationAllowed() throws ServerException {
        // Both conditions must hold: the create permission and at least one free license.
        return permissionChecker.canCreateDBCollector() && getLicenseUsage().hasFreeLicense();
    }

    @Override
    public DBConfigPermissionData getDBConfigPermission() throws ServerException {
        DBConfigPermissionData permissionData = new DBConfigPermissionData();
        permissionData.setCanCreateDBConfig(permissionChecker.canCreateDBCollector());
        return permissionData;
    }

    @Override
    public DBConfigListEntry getStatusForCollector(long collectorId) throws ServerException {
        // Uses the redacted read, so an unknown id throws. A new license snapshot is taken for
        // this single entry.
        return toListEntry(getDbConfiguration(collectorId), getLicenseUsage());
    }

    /**
     * The names of the database agents registered with the controller, sorted.
     */
    @Override
    public String[] getAvailableAgentNames() throws ServerException {
        // The TreeSet sorts the names and drops duplicates. Without a database monitoring
        // application, or without nodes, the result is an empty array.
        Set<String> names = new TreeSet<String>();
        Application dbMonApplication = serviceLocator.getApplicationManager().getApplicationsAllTypes().getDbMonApplication();
        if (dbMonApplication != null) {
            ApplicationComponentNode[] nodes =
                    serviceLocator.getApplicationComponentManager().getApplicationComponentNodesByApplicationId(dbMonApplication.getId());
            if (nodes != null) {
                for (ApplicationComponentNode node : nodes) {
                    names.add(node.getName());
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Sets the requested credentials on each collector; collectors that cannot be changed are
     * counted and named in the response.
     */
    @Override
    public DBConfigEditResponse editCollectors(DBConfigEditRequest configEditRequest) throws ServerException {
        List<String> failed = new ArrayList<String>();
        for (long configId : configEditRequest.getConfigIds()) {
            // Each collector is read on its own. An id with no collector is reported by its
            // number, because there is no name to report.
            com.appdynamics.dbmon.api.dtos.DBMonitorConfig stored = getConfigStore().getById(configId);
            if (stored == null) {
                failed.add(String.valueOf(configId));
                continue;
            }
            // The unredacted conversion is used, so secrets that are not edited are written back
            // with their stored values. Only the fields flagged in the request are overwritten.
            DBMonitorConfig config = DBMonServiceUtil.dbMonToController(stored);
            if (configEditRequest.isEditUsername()) {
                config.setUsername(configEditRequest.getEditedUsername());
            }
            if (configEditRequest.isEditPassword()) {
                config.setPassword(configEditRequest.getEditedPassword());
            }
            if (configEditRequest.isEditHostUsername()) {
                config.setHostUsername(configEditRequest.getEditedHostUsername());
            }
            if (configEditRequest.isEditHostPassword()) {
                config.setHostPassword(configEditRequest.getEditedHostPassword());
            }
            try {
                getConfigStore().replace(DBMonServiceUtil.controllerToDBMon(config));
            } catch (RuntimeException e) {
                failed.add(config.getName());
            }
        }
        DBConfigEditResponse response = new DBConfigEditResponse();
        response.setFailedUpdates(failed.size());
        response.setFailedCollectorNames(failed.toArray(new String[failed.size()]));
        return response;
    }

    private DBConfigListEntry toListEntry(DBMonitorConfig config, LicenseUsageSnapshot licenseUsage) throws ServerException {
        DBConfigListEntry entry = new DBConfigListEntry();
        entry.setConfig(config);
        // License use is looked up by collector id in the shared snapshot.
        entry.setLicensesUsed(licenseUsage.getUsage(config.getId()));
        fillStatus(entry, config);
        return entry;
    }

    private void fillStatus(DBStatusInfo status, DBMonitorConfig config) throws ServerException {
        // A new resolver is built over the locator for each status it fills.
        new DbCollectorStatusResolver(serviceLocator).fillStatus(status, config);
    }
}
