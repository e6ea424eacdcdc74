package com.appdynamics.licensing.model;

import com.appdynamics.eumcloud.util.EUMLicenseTypes;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.platform.services.license.dto.LicenseModel;
import com.google.common.base.Optional;

/**
 * Maps the licence terms of the end user monitoring service onto licence modules.
 */
public final class EUMLicenseModuleHelper {

    private static final String SYNTHETIC = "SYNTHETIC";
    private static final String SYNTHETIC_PRIVATE_AGENT = "SYNTHETIC_PRIVATE_AGENT";

    private EUMLicenseModuleHelper() {
    }

    /**
     * Lite licence types map to LITE; every other type is a PRO licence.
     */
    public static LicenseEdition mapEUMLicenseTypeToLicenseModuleEdition(String licenseType) {
        if (EUMLicenseTypes.EUM_LITE.equals(licenseType)
                || EUMLicenseTypes.PRE_3_9_3_EUM_LITE.equals(licenseType)
                || EUMLicenseTypes.PRE_3_9_3_MOBILE_LITE.equals(licenseType)
                || EUMLicenseTypes.MOBILE_LITE.equals(licenseType)
                || EUMLicenseTypes.SYNTHETIC_LITE.equals(licenseType)
                || EUMLicenseTypes.SYNTHETIC_PRIVATE_AGENT_NONE.equals(licenseType)
                || EUMLicenseTypes.IOT_NONE.equals(licenseType)) {
            return LicenseEdition.LITE;
        }
        return LicenseEdition.PRO;
    }

    /**
     * A licence that allows overages is billed by overage, otherwise its units are fixed.
     */
    public static LicenseModel mapEUMOveragesToLicensingModel(boolean allowsOverages) {
        return allowsOverages ? LicenseModel.OVERAGE : LicenseModel.FIXED;
    }

    /**
     * True when the account holds a PRO licence for synthetic monitoring or its private agents.
     */
    public static boolean isSynthOrSynthPrivateAgentPro(LicenseModules licenseModules, long accountId) {
        return isPro(licenseModules.get(accountId, SYNTHETIC))
                || isPro(licenseModules.get(accountId, SYNTHETIC_PRIVATE_AGENT));
    }

    private static boolean isPro(Optional<AccountLicenseModule> licenseModule) {
        return licenseModule.isPresent() && licenseModule.get().isProLicense();
    }
}
