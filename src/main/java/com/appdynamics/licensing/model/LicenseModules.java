/*
 * Store of account licence modules, addressed by account id and module type name. get wraps its
 * result in an Optional that callers test with isPresent, createOrUpdate writes a module and may
 * throw ServerException, and delete removes the module of a type.
 */
package com.appdynamics.licensing.model;

import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.common.base.Optional;

public interface LicenseModules {

    Optional<AccountLicenseModule> get(long accountId, String licenseModuleType);

    void createOrUpdate(long accountId, AccountLicenseModule licenseModule) throws ServerException;

    void delete(long accountId, String licenseModuleType);
}
