package com.appdynamics.licensing.model;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.license.EnterpriseLicenseResourceBridge;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.EnterpriseLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the licence units of an account from the licence in force: a module counts only when the
 * enterprise licence of the account holds the module type and neither it nor the account's module
 * has expired, and it counts for no more units than the enterprise licence grants for the type.
 * With no enterprise licence nothing is licensed. The sums are kept for a minute, since they are
 * read for every upload of agent data.
 */
@Singleton
public class LicenseModulesViewImpl implements LicenseModulesView {

    private static final Logger log = LoggerFactory.getLogger(LicenseModulesViewImpl.class);

    private static final long CACHE_EXPIRY_SECONDS = 60L;

    private final LicenseModules licenseModules;
    private final EnterpriseLicenseResourceBridge enterpriseLicenseResource;
    private final MdsMappingRowManager mdsMappingRowManager;
    private final LoadingCache<Long, Long> sumOfMaxLicensesForApm;

    @Inject
    public LicenseModulesViewImpl(LicenseModules licenseModules,
                                  EnterpriseLicenseResourceBridge enterpriseLicenseResource,
                                  MdsMappingRowManager mdsMappingRowManager) {
        this.licenseModules = licenseModules;
        this.enterpriseLicenseResource = enterpriseLicenseResource;
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.sumOfMaxLicensesForApm = CacheBuilder.newBuilder()
                .expireAfterWrite(CACHE_EXPIRY_SECONDS, TimeUnit.SECONDS)
                .build(new CacheLoader<Long, Long>() {
                    @Override
                    public Long load(Long accountId) {
                        return computeSumOfMaxLicensesForApm(accountId);
                    }
                });
    }

    @Override
    public long getSumOfMaxLicensesForApm(long id) {
        return sumOfMaxLicensesForApm.getUnchecked(id);
    }

    private long computeSumOfMaxLicensesForApm(long accountId) {
        final EnterpriseLicenseDto enterpriseLicense;
        try {
            final String mdsAccountId = mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, accountId);
            enterpriseLicense = mdsAccountId == null ? null : enterpriseLicenseResource.getByTenantAccountId(mdsAccountId);
        } catch (RuntimeException e) {
            // The licence can't be read, so nothing counts as licensed.
            log.warn("Could not read the enterprise licence of account {}", accountId, e);
            return 0L;
        }
        final long currentTime = ClockUtils.getCurrentTime();
        if (enterpriseLicense == null || enterpriseLicense.getExpirationDate() <= currentTime) {
            return 0L;
        }
        final Map<String, LicenseModule> licensedModules = enterpriseLicense.getLicenseModules();
        if (licensedModules == null) {
            return 0L;
        }

        long sum = 0L;
        for (LicenseModuleType licenseModuleType : LicenseModuleType.apmLicenseTypes()) {
            final LicenseModule licensedModule = licensedModules.get(licenseModuleType.name());
            if (licensedModule == null || !licensedModule.isLicensed() || licensedModule.isExpired(currentTime)) {
                continue;
            }
            final Optional<AccountLicenseModule> accountModule = licenseModules.get(accountId, licenseModuleType.name());
            if (!accountModule.isPresent() || !accountModule.get().isLicensed()
                    || accountModule.get().isExpired(currentTime)) {
                continue;
            }
            sum += Math.min(accountModule.get().getMaxNumberOfLicenses(), licensedModule.getMaxNumberOfLicenses());
        }
        return sum;
    }
}
