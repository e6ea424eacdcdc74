/*
 * Contract to read, write, list and delete account licences, by their own id or by tenant account
 * id.
 */
package com.appdynamics.controller.mds.license;

import com.appdynamics.platform.services.license.dto.AccountLicenseDto;

import java.util.List;

public interface AccountLicenseResourceBridge {

    AccountLicenseDto getById(String accountLicenseId);

    /**
     * Looks up by tenant account key; MdsLicenseUpgradeImpl passes the account's key here.
     */
    AccountLicenseDto getByTenantAccountId(String key);

    void createOrUpdate(AccountLicenseDto accountLicenseDto);

    List<AccountLicenseDto> getAllSummary();

    void delete(String accountLicenseId);
}
