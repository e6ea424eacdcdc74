/*
 * Rewrites an account as LITE in persistent storage. Each license module type that LiteConstants
 * says should have a LITE version gets a FIXED-model LITE module, whose used and maximum units
 * both equal the LITE unit count. The account record then gets edition LITE and the same fixed
 * expiration. It is a Guice singleton with constructor-injected collaborators. Failures are logged
 * per module and for the account rather than thrown, so one failing module does not stop the
 * others or the account update.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.licensing.constants.LiteConstants;
import com.appdynamics.licensing.model.AccountLicenseModuleBuilder;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.platform.services.license.dto.LicenseModel;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LicenseDowngradeService {
    private static final Logger log = LoggerFactory.getLogger(LicenseDowngradeService.class);

    private final IAccountManagerInternal accountManager;
    private final LicenseModules licenseModules;

    @Inject
    public LicenseDowngradeService(LicenseModules licenseModules,
                                   IAccountManagerInternal accountManager) {
        this.licenseModules = licenseModules;
        this.accountManager = accountManager;
    }

    /**
     * Downgrade the account and its license modules to LITE in the database.
     */
    void downgradeToLiteInDB(long accountId, String accountName) {
        // Iterates every enum constant, so a new module type is covered as soon as LiteConstants
        // lists it; all modules are written before the account.
        for (LicenseModuleType moduleType: com.appdynamics.platform.services.license.dto.LicenseModuleType.values()) {
            if (LiteConstants.shouldHaveLiteVersion(moduleType.name())) {
                downgradeModuleToLite(accountId, accountName, moduleType.name());
            }
        }

        downgradeAccountToLite(accountName);
    }

    private void downgradeModuleToLite(long accountId, String accountName, String type) {
        // Units come from LiteConstants by type name; for example, if it returns 5, the module
        // gets 5 licenses and a maximum of 5.
        int licenseUnits = LiteConstants.getLicenseUnitsForLite(type);

        // The expiry uses the same constant that AccountLicenseValidator caches after a downgrade.
        AccountLicenseModule license = new AccountLicenseModuleBuilder()
                .type(type)
                .maxNumberOfLicenses(licenseUnits)
                .numberOfLicenses(licenseUnits)
                .licensingModel(LicenseModel.FIXED)
                .edition(LicenseEdition.LITE)
                .expiryDate(2145916800000L)
                .create();
        try {
            // Only ServerException is caught here; any other runtime exception leaves the loop in
            // downgradeToLiteInDB before the account update.
            licenseModules.createOrUpdate(accountId, license);
            log.info("Downgraded license module {} to LITE for account {}", type, accountName);
        } catch (ServerException e) {
            String msg = String.format("Failed to downgrade license module %s for account %s to LITE", type, accountName);
            log.error(msg, e);
        }
    }

    private void downgradeAccountToLite(String accountName) {
        try {
            // The account is found by name, so accountId plays no part here; a missing account or
            // any other error is caught and logged below.
            Account account = accountManager.getAccountByNameInternal(accountName);
            account.setEdition(AccountEdition.LITE);
            account.setExpirationDate(new Date(2145916800000L));

            accountManager.updateAccountInternal(account);
            log.info("Downgraded account {} to LITE", accountName);
        } catch (Exception e) {
            String msg = String.format("Failed to downgrade account %s to LITE", accountName);
            log.error(msg, e);
        }
    }

}
