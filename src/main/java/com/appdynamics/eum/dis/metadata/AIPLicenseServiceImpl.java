/*
 * Answers license and account validity through the ControllerLicenseChecker singleton; a
 * LicenseException is logged at debug level and turned into false.
 */
package com.appdynamics.eum.dis.metadata;

import com.appdynamics.eum.dis.metadata.api.AIPLicenseService;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.beans.ControllerLicenseChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AIPLicenseServiceImpl implements AIPLicenseService {
    private static final Logger logger = LoggerFactory.getLogger(AIPLicenseServiceImpl.class);

    @Override
    public boolean isLicenseValid(String controllerId, long accountId) {
        try {
            // The result is inverted: the license counts as valid only when
            // doLicenseValidationCheck returns false, and a LicenseException also leads to false
            // through the return below.
            return !ControllerLicenseChecker.getInstance().doLicenseValidationCheck(accountId);
        } catch (LicenseException e) {
            logger.debug("Controller license is not valid", e);
        }
        return false;
    }

    @Override
    public boolean isAccountValid(String controllerId, long accountId) {
        try {
            return ControllerLicenseChecker.getInstance().checkAccountValidity(accountId);
        } catch (LicenseException e) {
            // The guard avoids building the message string when debug logging is off.
            if(logger.isDebugEnabled()) {
                logger.debug("Controller license is not valid for account id "+accountId, e);
            }
            return false;
        }
    }
}
