/*
 * Holds one usage reading for one account and license module: the licenses in use now and the
 * maximum allowed, all fixed at construction.
 */
package com.fenvetra.ee.controller.beans.license;

import com.fenvetra.ee.controller.api.constants.LicenseModuleType;

/**
 * This is the bare minimum that we need to be able to use for
 * license usage checks and record.
 */
public class RawLicenseUsage {
    private final long accountId;
    private final LicenseModuleType licenseModuleType;
    /**
     * Neither count is validated, so nothing here requires the used count to be non-negative or at
     * most maxAllowed.
     */
    private final long currentNumberOfLicensesUsed;
    private final long maxAllowed;

    public RawLicenseUsage(long accountId,
                           LicenseModuleType licenseModuleType,
                           long currentNumberOfLicensesUsed,
                           long maxAllowed) {
        this.accountId = accountId;
        this.licenseModuleType = licenseModuleType;
        this.currentNumberOfLicensesUsed = currentNumberOfLicensesUsed;
        this.maxAllowed = maxAllowed;
    }

    public long getMaxAllowed() {
        return maxAllowed;
    }

    public LicenseModuleType getLicenseModuleType() {
        return licenseModuleType;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getCurrentNumberOfLicensesUsed() {
        return currentNumberOfLicensesUsed;
    }
}
