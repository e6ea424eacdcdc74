/*
 * Checks an account licence module in a fixed order, throwing a LicenseException at the first
 * failure. The type name must be a LicenseModuleType, and the licence service must accept it for
 * the account's tenant. The tenant's enterprise licence must be unexpired and hold the type
 * licensed and unexpired. Finally, the units held by other accounts plus the requested units may
 * not exceed the licensed units. validateModuleFromDB loads the stored module through
 * LicenseModules and runs the same checks. Other accounts are found with a JPA query over property
 * rows, and their units are then read through LicenseModules.
 */
package com.appdynamics.licensing.validator;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.license.EnterpriseLicenseResourceBridge;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.services.entitystore.model.MdsMetadata;
import com.appdynamics.platform.services.license.LicenseValidationException;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.EnterpriseLicenseDto;
import com.appdynamics.platform.services.license.dto.LicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates account licence modules against the enterprise licence: the licence service must
 * accept the module type, the enterprise licence must hold it unexpired, and the units given to
 * all accounts for the type together may not exceed the units the enterprise licence grants for
 * it. Nothing passes without an enterprise licence.
 */
@Singleton
public class AggregateValidatorImpl implements AggregateValidator {

    private static final Logger log = LoggerFactory.getLogger(AggregateValidatorImpl.class);

    /**
     * Reason passed as the second LicenseException argument: every failure uses NOT_LICENSED
     * except the unit check, which uses LICENSE_LIMIT_REACHED.
     */
    private static final String NOT_LICENSED = "Not Licensed";
    private static final String LICENSE_LIMIT_REACHED = "License Limit Reached";

    /**
     * distinct keeps an account with several property rows of the type from being counted more
     * than once in the unit sum.
     */
    private static final String OTHER_ACCOUNTS_WITH_MODULE =
            "select distinct e.accountId from LicenseModulePropertyEntity e"
                    + " where e.moduleType = :moduleType and e.accountId <> :accountId";

    private final LicenseModules licenseModules;
    private final EnterpriseLicenseResourceBridge enterpriseLicenseResource;
    private final MdsMappingRowManager mdsMappingRowManager;
    /**
     * A Provider, so each query uses the EntityManager obtained at call time rather than one fixed
     * when this singleton was built.
     */
    private final Provider<EntityManager> entityManagerProvider;

    @Inject
    public AggregateValidatorImpl(LicenseModules licenseModules,
                                  EnterpriseLicenseResourceBridge enterpriseLicenseResource,
                                  MdsMappingRowManager mdsMappingRowManager,
                                  Provider<EntityManager> entityManagerProvider) {
        this.licenseModules = licenseModules;
        this.enterpriseLicenseResource = enterpriseLicenseResource;
        this.mdsMappingRowManager = mdsMappingRowManager;
        this.entityManagerProvider = entityManagerProvider;
    }

    @Override
    public void validateModuleInput(long id, AccountLicenseModule accountLicenseModule) throws LicenseException {
        final LicenseModuleType licenseModuleType;
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for a null one; both are reported as NOT_LICENSED.
            licenseModuleType = LicenseModuleType.valueOf(accountLicenseModule.getType());
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new LicenseException("Unknown license module type: " + accountLicenseModule.getType(), NOT_LICENSED);
        }

        // Accounts not yet created have no tenant of their own and come under the system tenant.
        final String mdsAccountId = id > 0
                ? mdsMappingRowManager.getMdsGuidForEntity(EntityType.ACCOUNT, id)
                : MdsMetadata.SYSTEM_ACCOUNT_ID.getIdString();
        try {
            // Whatever mapping id was chosen above, including null from the lookup, is passed on
            // unchanged; a rejection is logged at debug level and its message rethrown.
            enterpriseLicenseResource.validateLicenseModule(mdsAccountId, licenseModuleType);
        } catch (LicenseValidationException e) {
            log.debug("License module {} of account {} is not valid", licenseModuleType, id, e);
            throw new LicenseException(e.getMessage(), NOT_LICENSED);
        }

        final long currentTime = ClockUtils.getCurrentTime();
        // An expiration date equal to the current time already counts as expired, and one
        // currentTime is used for every expiry check below.
        final EnterpriseLicenseDto enterpriseLicense = enterpriseLicenseResource.getByTenantAccountId(mdsAccountId);
        if (enterpriseLicense == null || enterpriseLicense.getExpirationDate() <= currentTime) {
            throw new LicenseException("No license in force for license module " + licenseModuleType, NOT_LICENSED);
        }
        final Map<String, LicenseModule> licensedModules = enterpriseLicense.getLicenseModules();
        // A licence without a module map is treated the same as one lacking the type.
        final LicenseModule licensedModule = licensedModules == null ? null : licensedModules.get(licenseModuleType.name());
        if (licensedModule == null || !licensedModule.isLicensed() || licensedModule.isExpired(currentTime)) {
            throw new LicenseException("The license does not hold license module " + licenseModuleType, NOT_LICENSED);
        }

        final long licensedUnits = licensedModule.getMaxNumberOfLicenses();
        // With an id of 0 or less, no stored account matches the exclusion, so every account
        // holding the type is counted.
        final long unitsOfOtherAccounts = getUnitsOfOtherAccounts(id, licenseModuleType, currentTime);
        final long requestedUnits = accountLicenseModule.getMaxNumberOfLicenses();
        // Example: 100 licensed, 70 held by others and 40 requested gives 110 > 100, so the check
        // fails and reports 30 left. A request of 30 reaches exactly 100 and passes. The reported
        // remainder is clamped at 0 when others already hold more than the licence grants.
        if (unitsOfOtherAccounts + requestedUnits > licensedUnits) {
            throw new LicenseException("License module " + licenseModuleType + " asks for " + requestedUnits
                    + " units, but only " + Math.max(0L, licensedUnits - unitsOfOtherAccounts) + " of the "
                    + licensedUnits + " licensed units are not given to other accounts", LICENSE_LIMIT_REACHED);
        }
    }

    @Override
    public void validateModuleFromDB(long accountId, String string) throws LicenseException {
        final Optional<AccountLicenseModule> licenseModule = licenseModules.get(accountId, string);
        // An absent or unlicensed stored module passes without any check, so only licensed modules
        // are held against the enterprise licence.
        if (!licenseModule.isPresent() || !licenseModule.get().isLicensed()) {
            return;
        }
        // The account's own id is excluded from the other-accounts query, so its stored units are
        // counted once, as the request, and not again as another account's.
        validateModuleInput(accountId, licenseModule.get());
    }

    /**
     * The units of the unexpired modules of the type that the other accounts hold.
     */
    private long getUnitsOfOtherAccounts(long accountId, LicenseModuleType licenseModuleType, long currentTime) {
        // Only accounts with property rows of the type are found; whether their units count is
        // then decided by the module LicenseModules returns.
        final List<Long> otherAccountIds = entityManagerProvider.get()
                .createQuery(OTHER_ACCOUNTS_WITH_MODULE, Long.class)
                .setParameter("moduleType", licenseModuleType.name())
                .setParameter("accountId", accountId)
                .getResultList();
        long units = 0L;
        for (Long otherAccountId : otherAccountIds) {
            final Optional<AccountLicenseModule> module = licenseModules.get(otherAccountId, licenseModuleType.name());
            // Modules that are absent, unlicensed, or expired at the same currentTime used for the
            // enterprise licence add nothing to the sum.
            if (module.isPresent() && module.get().isLicensed() && !module.get().isExpired(currentTime)) {
                units += module.get().getMaxNumberOfLicenses();
            }
        }
        return units;
    }
}
