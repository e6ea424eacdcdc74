package com.fenvetra.ee.controller.beans.model;

import com.google.inject.ImplementedBy;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.license.SamLicenseStrategyImpl;

/**
 * Guice falls back to SamLicenseStrategyImpl for injection when no explicit binding for this
 * interface is configured.
 */
@ImplementedBy(SamLicenseStrategyImpl.class)
public interface SamLicenseStrategy {

    /**
     * Assigning SAM Server license to a destination account.
     * @param destinationAccountId Account ID on which license is assigned.
     * @param amount Amount of licenses to be assigned.
     */
    public void leaseSamLicense(long destinationAccountId, long amount) throws LicenseException, ServerException;
}
