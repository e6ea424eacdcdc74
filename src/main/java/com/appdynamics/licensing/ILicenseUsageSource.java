package com.appdynamics.licensing;

import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;

import java.util.Collection;

/**
 * Source of per-account license usage. Implementations are supplied through the named list in
 * LicenseUsageSourcesModule.
 */
public interface ILicenseUsageSource {

    /**
     * Returns the license usage of the given account
     *
     * @return a collection of LicenseUsage
     */
    Collection<LicenseUsage> getLicenseUsage(final Account account);
}
