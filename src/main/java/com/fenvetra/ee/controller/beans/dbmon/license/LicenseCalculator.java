/*
 * Builds a LicenseUsageSnapshot for one account by comparing the collector units available to it
 * with the units its configs use. Configs come from the synchronizer; available units come from a
 * license-module validation followed by ControllerLicenseChecker. Units are then handed out
 * greedily in ascending config id, using the auditor's per-config counts, until the next config
 * would overflow the limit. If configs cannot be loaded the result is an empty snapshot, and any
 * license error sets the limit to zero so that no config is licensed.
 */
package com.fenvetra.ee.controller.beans.dbmon.license;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.license.EnterpriseLicenseResourceBridge;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.platform.services.license.LicenseValidationException;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.google.api.client.util.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.beans.ControllerLicenseChecker;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.DBMonServiceSynchronizer;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Calculates the db monitoring collector usage in an account, used by the {@link DBMonLicenseManager}
 *
 */
@Singleton
class LicenseCalculator {
    private static final Logger logger = Logger.getLogger(LicenseCalculator.class.getName());
    private static final org.slf4j.Logger repetitiveLogger = RepetitiveMessageLogManager
            .getLogger(logger.getName(), 1, 20 * 60 * 1000, Markers.DBMON_SERVICE_OBTAIN_LICENSE_USAGE);
    private final DBMonServiceSynchronizer synchronizer;
    private final MdsMappingRowManager mdsMappingRowManager;
    private final EnterpriseLicenseResourceBridge EnterpriseLicenseResource;

    @Inject
    LicenseCalculator(DBMonServiceSynchronizer synchronizer, MdsMappingRowManager mdsMappingRowManager, EnterpriseLicenseResourceBridge EnterpriseLicenseResource) {
        this.synchronizer = synchronizer;
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.EnterpriseLicenseResource = EnterpriseLicenseResource;
    }

    /**
     * Snapshots the collector/license consumption of an account
     */
    public LicenseUsageSnapshot invoke(long accountId, AccountAuditor auditor, int totalDBMonConfigurations) {
        List<DBMonitorConfig> configs;
        try {
            // These configs come from the synchronizer, not the store the auditor reads, so some
            // ids may have no audit entry; those default to one unit below.
            configs = Lists.newArrayList(synchronizer.get(accountId).getDBMonConfigs().values());
        } catch (Exception e) {
            repetitiveLogger.warn(Markers.DBMON_SERVICE_OBTAIN_LICENSE_USAGE, "Could not obtain configs/usage for accountId " + accountId, e);
            configs = Collections.emptyList();
        }

        long totalUnit;
        try {
            // If validateLicenseModule throws, the license checker is never called and totalUnit
            // becomes 0.
            String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
            EnterpriseLicenseResource.validateLicenseModule(mdsAccountId, LicenseModuleType.DATABASE);
            // throws license errors when no db collector licenses are available
            totalUnit = ControllerLicenseChecker.getInstance()
                    .getAvailableDBCollectorLicenseCount(accountId, configs.size(), totalDBMonConfigurations);
        } catch (LicenseValidationException | LicenseException e) {
            // With zero units, the first config already exceeds the limit, so the returned
            // snapshot licenses nothing and reports zero usage.
            totalUnit = 0;
            repetitiveLogger.warn(Markers.DBMON_SERVICE_OBTAIN_LICENSE_USAGE, "Failed to get available db license count for accountId " + accountId, e);
        }

        // see if we have any usage
        long totalUsage = 0;
        // With no configs, or no auditor, the result is an empty snapshot that still carries the
        // computed totalUnit.
        if (configs.size() != 0 && auditor != null) {
            // license configs in ascending id order
            Collections.sort(configs, (o1, o2) -> o1.getId() < o2.getId() ? -1 : 1);
            List<DBMonitorConfig> licensedConfigs = new ArrayList<DBMonitorConfig>();
            Map<Long, Long> usagePerConfig = new HashMap<Long, Long>();

            // assume the return value is complete and minimize volatile read
            Map<Long, Long> curUsage = auditor.getAuditResult();

            for (DBMonitorConfig config : configs) {
                long configId = config.getId();
                // A config absent from the audit result is charged one unit.
                long unit = curUsage.containsKey(configId) ? curUsage.get(configId) : 1;
                // since we go in ascending key order break when we hit the limit
                if ((totalUsage + unit) > totalUnit) {
                    break;
                }
                totalUsage += unit;
                licensedConfigs.add(config);
                usagePerConfig.put(configId, unit);
            }

            // usagePerConfig holds only licensed configs, so getUsage on the snapshot returns 0
            // for the rest.
            return new LicenseUsageSnapshot(licensedConfigs, usagePerConfig, totalUnit, totalUsage);
        }

        // simply create a empty usage snapshot
        return new LicenseUsageSnapshot(totalUnit, totalUsage);
    }
}
