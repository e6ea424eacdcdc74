package com.fenvetra.ee.controller.beans.dbmon.license;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Represents the db monitoring collector consumption of a tenant
 *
 */
public class LicenseUsageSnapshot {
    private final List<DBMonitorConfig> licensedConfigs;
    private final Map<Long, Long> usagePerConfig;
    private final long totalUnit;
    private final long totalUsage;

    /**
     * Empty snapshot, where every getUsage call returns 0.
     */
    public LicenseUsageSnapshot(long totalUnit, long totalUsage) {
        this.licensedConfigs = Collections.emptyList();
        this.usagePerConfig = Collections.emptyMap();
        this.totalUnit = totalUnit;
        this.totalUsage = totalUsage;
    }

    public LicenseUsageSnapshot(List<DBMonitorConfig> licensedConfigs, Map<Long, Long> usagePerConfig, long totalUnit,
            long totalUsage) {
        // Stored as passed, not copied; getConfigs only wraps the list in an unmodifiable view.
        this.licensedConfigs = licensedConfigs;
        this.usagePerConfig = usagePerConfig;
        this.totalUnit = totalUnit;
        this.totalUsage = totalUsage;
    }

    /**
     * Gets the configs that are licensed based on the the snapshot (unmodifiable)
     */
    public Collection<DBMonitorConfig> getConfigs() throws ServerException {
        return Collections.unmodifiableList(licensedConfigs);
    }

    /**
     * Whether or not the snapshot has a non-zero free license unit
     */
    public boolean hasFreeLicense() throws ServerException {
        // Strictly less, so with 5 units and usage 5 there is no free license.
        return totalUsage < totalUnit;
    }

    /**
     * Whether or not the snapshot has enough free license units to fit the prospective number of units
     */
    public boolean hasFreeLicenses(long numConfigs) throws ServerException {
        // With usage 3 of 5 units, hasFreeLicenses(2) is true and hasFreeLicenses(3) is false.
        return totalUsage + numConfigs <= totalUnit;
    }

    /**
     * Gets the total consumed units
     */
    public long getTotalUsage() throws ServerException {
        return totalUsage;
    }

    /**
     * Gets the db monitoring collector consumption of this db config in the account
     */
    public long getUsage(long configId) throws ServerException {
        // Configs not licensed in this snapshot report 0.
        return usagePerConfig.containsKey(configId) ? usagePerConfig.get(configId) : 0;
    }

}
