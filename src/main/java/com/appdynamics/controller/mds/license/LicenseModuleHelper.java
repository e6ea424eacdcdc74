package com.appdynamics.controller.mds.license;

import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;

/**
 * Conversions between the controller's licence types and those of the licence service.
 */
public final class LicenseModuleHelper {

    private LicenseModuleHelper() {
    }

    /**
     * The controller module type of the same name.
     */
    public static LicenseModuleType fromMdsLicenseModuleType(
            com.appdynamics.platform.services.license.dto.LicenseModuleType licenseModuleType) {
        return LicenseModuleType.valueOf(licenseModuleType.name());
    }

    /**
     * Lite editions map to LITE, trial editions to PRO_TRIAL and the rest to PRO.
     */
    public static LicenseEdition toLicenseModuleEdition(AccountEdition edition) {
        switch (edition) {
            case LITE:
            case AZURE_LITE:
                return LicenseEdition.LITE;
            case ENTERPRISE_TRIAL:
            case AZURE_PRO_TRIAL:
                return LicenseEdition.PRO_TRIAL;
            default:
                return LicenseEdition.PRO;
        }
    }
}
