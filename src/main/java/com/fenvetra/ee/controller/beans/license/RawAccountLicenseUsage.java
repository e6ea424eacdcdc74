/*
 * Pairs an account id with its list of raw usage entries; the list is stored and returned as
 * passed in, with no copy.
 */
package com.fenvetra.ee.controller.beans.license;

import java.util.List;

/**
 * Representation of license usage for a given Account
 */
public class RawAccountLicenseUsage {

    private final long accountId;
    /**
     * Each entry also carries its own account id, and nothing here compares the two.
     */
    private final List<RawLicenseUsage> rawLicenseUsages;

    public RawAccountLicenseUsage(long accountId,
                                  List<RawLicenseUsage> rawLicenseUsages) {
        this.accountId = accountId;
        this.rawLicenseUsages = rawLicenseUsages;
    }

    public List<RawLicenseUsage> getRawLicenseUsages() {
        return rawLicenseUsages;
    }

    public long getAccountId() {
        return accountId;
    }
}
