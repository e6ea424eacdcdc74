package com.appdynamics.controller.mds.license;

import com.appdynamics.platform.services.license.dto.AccountLicenseDto;

public interface AccountLicenseResourceBridge {

    AccountLicenseDto getById(String accountLicenseId);

    AccountLicenseDto getByTenantAccountId(String key);

    void createOrUpdate(AccountLicenseDto accountLicenseDto);
}
