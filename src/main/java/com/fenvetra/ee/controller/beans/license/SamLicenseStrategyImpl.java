/*
 * Leases a Standalone Machine Agent license by looking up the account in the metadata cache and
 * passing its id, its access key and the target id to the license manager's check.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.licensing.LicenseManagerImpl;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.SamLicenseStrategy;

/**
 * Controller Bean implementation for handling Standalone Machine Agent license usage.
 */
public class SamLicenseStrategyImpl implements SamLicenseStrategy {

    private final LicenseManagerImpl licenseManager;
    private final IMetadataCache metadataCache;

    @Inject
    public SamLicenseStrategyImpl(LicenseManagerImpl licenseManager,
                                  IMetadataCache metadataCache) {
        this.licenseManager = licenseManager;
        this.metadataCache = metadataCache;
    }

    @Override
    public void leaseSamLicense(long accountId, long samTargetId) throws LicenseException, ServerException {
        AccountProto.Account account = metadataCache.getAccountById(accountId);
        // A missing account becomes ObjectNotFoundException before the license manager is called,
        // so the check never runs without an access key.
        if (account == null) {
            throw new ObjectNotFoundException("Account not found with account id:" + accountId);
        }

        // Exceptions from the check are not caught here and reach the caller.
        licenseManager.samAgentLicenseCheck(accountId, account.getAccessKey(), samTargetId);
    }

}
