// Stand-in for the licence service of the metadata services, which is not available: no account has an enterprise licence.
package com.appdynamics.controller.mds.license.standin;

import com.appdynamics.controller.mds.license.EnterpriseLicenseResourceBridge;
import com.appdynamics.platform.services.license.LicenseValidationException;
import com.appdynamics.platform.services.license.dto.EnterpriseLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;

import java.util.Collections;
import java.util.List;

/**
 * Knows no enterprise licence, validates no licence module and accepts none.
 */
public class RefusingEnterpriseLicenseResourceBridge implements EnterpriseLicenseResourceBridge {

    @Override
    public EnterpriseLicenseDto getByTenantAccountId(String mdsAccountId) {
        return null;
    }

    @Override
    public void validateLicenseModule(String mdsAccountId, LicenseModuleType licenseModuleType) throws LicenseValidationException {
        // Throws for every account and module, naming the module in the message, so no module
        // check made through this bridge passes.
        throw new LicenseValidationException(RefusingLicenseEnforcerResourceBridge.REASON + ": " + licenseModuleType
                + " is not licensed");
    }

    @Override
    public EnterpriseLicenseDto create(EnterpriseLicenseDto license) {
        throw RefusingLicenseEnforcerResourceBridge.refused();
    }

    @Override
    public List<EnterpriseLicenseDto> getAll() {
        return Collections.emptyList();
    }

    @Override
    public EnterpriseLicenseDto getById(String id) {
        return null;
    }

    @Override
    public EnterpriseLicenseDto getByLicenseId(String licenseId) {
        return null;
    }

    @Override
    public EnterpriseLicenseDto createOrUpdate(EnterpriseLicenseDto license) {
        throw RefusingLicenseEnforcerResourceBridge.refused();
    }

    @Override
    public void deleteById(String id) {
        throw RefusingLicenseEnforcerResourceBridge.refused();
    }

    @Override
    public void deleteByLicenseId(String licenseId) {
        throw RefusingLicenseEnforcerResourceBridge.refused();
    }
}
