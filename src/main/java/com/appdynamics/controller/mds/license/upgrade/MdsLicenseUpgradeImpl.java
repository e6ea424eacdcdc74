/*
 * For each account id, upgrade loads the account and looks up its licence record by account key.
 * It copies the account's expiration date and mapped edition onto the record and writes the record
 * back. Failures are counted per account, and a summary is logged at the end.
 */
package com.appdynamics.controller.mds.license.upgrade;

import com.appdynamics.controller.mds.auth.AccountEntityLoader;
import com.appdynamics.controller.mds.base.upgrade.BaseBridgeUpgrade;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.appdynamics.controller.mds.license.AccountLicenseResourceBridge;
import com.appdynamics.controller.mds.license.LicenseModuleHelper;
import com.appdynamics.platform.services.license.dto.AccountLicenseDto;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.Account;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the licence state of the controller's accounts into the licence service: the licence
 * record the service keeps for an account gets the account's expiration date and edition. An
 * account the service keeps no record for is left alone, as the controller's licence checks do.
 */
@Singleton
public class MdsLicenseUpgradeImpl extends BaseBridgeUpgrade<BridgeUpgradeConfiguration> implements MdsLicenseUpgrade {

    private static final Logger log = LoggerFactory.getLogger(MdsLicenseUpgradeImpl.class);

    private final AccountEntityLoader accountEntityLoader;
    private final AccountLicenseResourceBridge accountLicenseResourceBridge;

    @Inject
    public MdsLicenseUpgradeImpl(SystemTime systemTime, AccountEntityLoader accountEntityLoader,
                                 AccountLicenseResourceBridge accountLicenseResourceBridge) {
        // A null name makes getUpgradeName fall back to the simple class name,
        // MdsLicenseUpgradeImpl.
        super(systemTime, null);
        this.accountEntityLoader = accountEntityLoader;
        this.accountLicenseResourceBridge = accountLicenseResourceBridge;
    }

    @Override
    public void upgrade(BridgeUpgradeConfiguration config) {
        int updated = 0;
        int failed = 0;
        // Each account is handled in its own try, so one failure is counted and the loop goes on.
        // A RuntimeException from getAllIds itself is not caught, and only RuntimeExceptions are
        // counted as failures.
        for (Long accountId : accountEntityLoader.getAllIds()) {
            try {
                Account account = accountEntityLoader.getById(accountId);
                // A missing account, or one with no key, is skipped without being counted, because
                // the key is needed for the licence lookup.
                if (account == null || account.getKey() == null) {
                    continue;
                }
                AccountLicenseDto accountLicense = accountLicenseResourceBridge.getByTenantAccountId(account.getKey());
                // When there is no record, nothing is created, and the account counts as neither
                // updated nor failed.
                if (accountLicense == null) {
                    continue;
                }
                // A null expiration date or edition leaves the record's current value in place.
                if (account.getExpirationDate() != null) {
                    accountLicense.setExpirationDate(account.getExpirationDate().getTime());
                }
                if (account.getEdition() != null) {
                    // Example: AZURE_LITE becomes LITE and ENTERPRISE_TRIAL becomes PRO_TRIAL; any
                    // edition not listed in LicenseModuleHelper becomes PRO.
                    accountLicense.setEdition(LicenseModuleHelper.toLicenseModuleEdition(account.getEdition()));
                }
                // The record is written back even when neither field changed, so updated counts
                // every account that has a record.
                accountLicenseResourceBridge.createOrUpdate(accountLicense);
                updated++;
            } catch (RuntimeException e) {
                failed++;
                log.warn("ID000543 Failed to bring the licence of account {} into MDS", accountId, e);
            }
        }
        // Example: 10 ids, 2 with no record and 1 throwing log 7 updated and 1 failed; skipped
        // accounts appear in neither count.
        log.info("ID000543 {}: {} account licences updated, {} failed", getUpgradeName(), updated, failed);
    }
}
