package com.appdynamics.controller.mds.license;

import com.appdynamics.platform.services.license.LicenseValidationException;
import com.appdynamics.platform.services.license.dto.EnterpriseLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;

public interface EnterpriseLicenseResourceBridge {

    EnterpriseLicenseDto getByTenantAccountId(String mdsAccountId);

    void validateLicenseModule(String mdsAccountId, LicenseModuleType licenseModuleType) throws LicenseValidationException;
}
