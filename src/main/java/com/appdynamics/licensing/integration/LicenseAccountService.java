/*
 * Answers per-account licence questions by controller account id, namely the MDS account id and
 * the edition. It also lists all account ids and reports two analytics flags, one for licence
 * validation and one for allowing overage.
 */
package com.appdynamics.licensing.integration;

import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Collection;

public interface LicenseAccountService {

    String getMdsAccountId(long controllerAccountId);

    LicenseEdition getAccountEdition(long controllerAccountId);

    /**
     * The only method here that declares ServerException.
     */
    Collection<Long> getAllAccountIds() throws ServerException;

    boolean isAnalyticsLicenseValidationEnabled();

    boolean getAllowOverageForAnalytics();
}
