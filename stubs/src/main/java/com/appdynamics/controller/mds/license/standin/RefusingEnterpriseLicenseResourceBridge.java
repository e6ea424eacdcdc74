// Stand-in for the licence service of the metadata services, which is not available: no account has an enterprise licence.
package com.appdynamics.controller.mds.license.standin;

import com.appdynamics.controller.mds.license.EnterpriseLicenseResourceBridge;
import com.appdynamics.platform.services.license.LicenseValidationException;
import com.appdynamics.platform.services.license.dto.EnterpriseLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;

/**
 * Knows no enterprise licence and validates no licence module.
 */
public class RefusingEnterpriseLicenseResourceBridge implements EnterpriseLicenseResourceBridge {

    @Override
    public EnterpriseLicenseDto getByTenantAccountId(String mdsAccountId) {
        return null;
    }

    @Override
    public void validateLicenseModule(String mdsAccountId, LicenseModuleType licenseModuleType) throws LicenseValidationException {
        throw new LicenseValidationException(RefusingLicenseEnforcerResourceBridge.REASON + ": " + licenseModuleType
                + " is not licensed");
    }
}
