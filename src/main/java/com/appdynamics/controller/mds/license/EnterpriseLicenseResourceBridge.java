/*
 * Contract to read, create, update and delete enterprise licences, and to check whether an account
 * has a licence module.
 */
package com.appdynamics.controller.mds.license;

import com.appdynamics.platform.services.license.LicenseValidationException;
import com.appdynamics.platform.services.license.dto.EnterpriseLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;

import java.util.List;

public interface EnterpriseLicenseResourceBridge {

    EnterpriseLicenseDto getByTenantAccountId(String mdsAccountId);

    /**
     * Declares the checked LicenseValidationException, so every caller must handle a failed module
     * check.
     */
    void validateLicenseModule(String mdsAccountId, LicenseModuleType licenseModuleType) throws LicenseValidationException;

    EnterpriseLicenseDto create(EnterpriseLicenseDto license);

    List<EnterpriseLicenseDto> getAll();

    /**
     * getById and getByLicenseId take different keys; each is paired with its own delete method
     * below.
     */
    EnterpriseLicenseDto getById(String id);

    EnterpriseLicenseDto getByLicenseId(String licenseId);

    EnterpriseLicenseDto createOrUpdate(EnterpriseLicenseDto license);

    void deleteById(String id);

    void deleteByLicenseId(String licenseId);
}
