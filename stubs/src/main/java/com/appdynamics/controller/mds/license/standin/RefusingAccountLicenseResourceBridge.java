// Stand-in for the licence service of the metadata services, which is not available: no account has a licence.
package com.appdynamics.controller.mds.license.standin;

import com.appdynamics.controller.mds.license.AccountLicenseResourceBridge;
import com.appdynamics.platform.services.license.dto.AccountLicenseDto;

import java.util.Collections;
import java.util.List;

/**
 * Knows no account licence and accepts none.
 */
public class RefusingAccountLicenseResourceBridge implements AccountLicenseResourceBridge {

    @Override
    public AccountLicenseDto getById(String accountLicenseId) {
        return null;
    }

    @Override
    public AccountLicenseDto getByTenantAccountId(String key) {
        return null;
    }

    @Override
    public void createOrUpdate(AccountLicenseDto accountLicenseDto) {
        throw RefusingLicenseEnforcerResourceBridge.refused();
    }

    @Override
    public List<AccountLicenseDto> getAllSummary() {
        return Collections.emptyList();
    }

    @Override
    public void delete(String accountLicenseId) {
        throw RefusingLicenseEnforcerResourceBridge.refused();
    }
}
