/*
 * Adapts controller account data to the licensing module's LicenseAccountService. Account lookups
 * go through the injected metadata cache, and the active-account list comes from the internal
 * account manager. The analytics flags come from ControllerFlags and the configuration manager. It
 * is a Guice singleton with constructor injection and keeps no state beyond its three final
 * collaborators.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.controller.mds.license.LicenseModuleHelper;
import com.appdynamics.licensing.integration.LicenseAccountService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AccountEdition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Collection;

@Singleton
public class LicenseAccountServiceImpl implements LicenseAccountService {

    private final IConfigurationManagerInternal configurationManagerInternal;

    private final IMetadataCache metadataCache;

    private final IAccountManagerInternal accountManager;

    @Inject
    LicenseAccountServiceImpl(final IConfigurationManagerInternal configurationManagerInternal,
                              final IMetadataCache metadataCache,
                              final IAccountManagerInternal accountManagerInternal) {
        this.configurationManagerInternal = configurationManagerInternal;
        this.metadataCache = metadataCache;
        this.accountManager = accountManagerInternal;
    }

    @Override
    public String getMdsAccountId(long controllerAccountId) {
        AccountProto.Account account = metadataCache.getAccountById(controllerAccountId);

        // The system account is mapped to a fixed id instead of its key
        if ("system".equals(account.getName())) {
            return "00000000-0000-0000-0000-000000000001";
        }
        return account.getKey();
    }

    @Override
    public LicenseEdition getAccountEdition(long controllerAccountId) {
        // The edition string stored on the cached account is parsed into an AccountEdition, then
        // converted into the licensing module's LicenseEdition.
        AccountProto.Account account = metadataCache.getAccountById(controllerAccountId);
        AccountEdition accountEdition = AccountEdition.parseEdition(account.getAccountEdition());
        return LicenseModuleHelper
                .toLicenseModuleEdition(accountEdition);
    }

    @Override
    public Collection<Long> getAllAccountIds() throws ServerException {
        // Returns only active accounts, as reported by the account manager.
        return accountManager.getAllActiveAccountIds();
    }

    @Override
    public boolean isAnalyticsLicenseValidationEnabled() {
        // Read from the process-wide ControllerFlags instance rather than per-account
        // configuration.
        return ControllerFlags.getInstance().isAnalyticsLicenseValidationEnabled();
    }

    @Override
    public boolean getAllowOverageForAnalytics() {
        return configurationManagerInternal.getAllowOverageForAnalytics();
    }
}
