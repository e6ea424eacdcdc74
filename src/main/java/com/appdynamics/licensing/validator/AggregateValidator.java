package com.appdynamics.licensing.validator;

import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;

/**
 * Checks the licence modules of accounts against the licence in force, which the modules of all
 * accounts share.
 */
public interface AggregateValidator {

    /**
     * Checks a module about to be given to the account (an id of 0 or less for an account not yet
     * created).
     *
     * @throws LicenseException when the licence does not hold the module's type or has fewer units
     * left for it than the module asks for
     */
    void validateModuleInput(long id, AccountLicenseModule accountLicenseModule) throws LicenseException;

    /**
     * Checks the stored module of the given type (a LicenseModuleType name) of the account; an
     * account with no licensed module of that type passes.
     *
     * @throws LicenseException as validateModuleInput
     */
    void validateModuleFromDB(long accountId, String string) throws LicenseException;
}
