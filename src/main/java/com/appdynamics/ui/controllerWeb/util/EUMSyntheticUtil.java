/*
 * Reads the current account's EUM license through the service locator and copies its
 * synthetic-time and private-agent figures into an EUMSyntheticUsage, along with a validity flag
 * computed from those figures and the current clock time. When no license is present, callers get
 * an unpopulated usage object, and any failure is logged and surfaced as a UiServiceException.
 */
package com.appdynamics.ui.controllerWeb.util;

import com.appdynamics.eum.dto.EUMLicense;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticUsage;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Util class that provides access to all the EUM synthetic specific info. For eg: Allocated units, Consumed units,
 * Usage Starts and End Date both in Millis, Allocated & Utilized synthetic private agent units.
 */
public class EUMSyntheticUtil {
    private static Logger logger = Logger.getLogger(EUMSyntheticUtil.class.getName());

    /**
     * Builds the result in one pass: fetch the optional license, copy the state fields and derive
     * validity, then return; the caller owns the new object.
     */
    public static EUMSyntheticUsage getSyntheticLicenseInfo(UiServiceLocator locator) throws ServerException {
        EUMSyntheticUsage eumSyntheticUsage = new EUMSyntheticUsage();
        try {

            Optional<EUMLicense> eumLicense =
                    locator.getEUMCloudManager().fetchEUMLicenseUsageAndTermsForCurrentAccount();
            if (eumLicense.isPresent()) {

                EUMLicense.State state = eumLicense.get().state;
                long allocatedUnits = state.allocatedSyntheticTime;
                long consumedUnits = state.consumedSyntheticTime;
                long usageStartMs = state.syntheticCurrentUsagePeriodStartMillis;
                long usageEndMs = state.syntheticCurrentUsagePeriodEndMillis;
                long utilizedSyntheticPrivateAgentUnits = state.syntheticPrivateAgentUnitsUtilized;
                long allocatedSyntheticPrivateAgentUnits = state.syntheticPrivateAgentUnitsAllocated;
                // Because && binds tighter than ||, the license counts as valid if time units
                // remain inside the current period, or if private agent units remain; e.g.
                // allocated 100, consumed 100, private allocated 2, utilized 1 gives true.
                long now = new Date().getTime();
                // Should check both the public and private agents and see how they get licensed.
                boolean isValidAndNotExpired =
                        (allocatedUnits > consumedUnits) && (now >= usageStartMs) && (now <= usageEndMs) ||
                                (allocatedSyntheticPrivateAgentUnits > utilizedSyntheticPrivateAgentUnits);

                eumSyntheticUsage.setAllocatedSyntheticTimeInSeconds(allocatedUnits);
                eumSyntheticUsage.setConsumedSyntheticTimeInSeconds(consumedUnits);
                eumSyntheticUsage.setCurrentUsagePeriodStartMillis(usageStartMs);
                eumSyntheticUsage.setCurrentUsagePeriodEndMillis(usageEndMs);
                eumSyntheticUsage.syntheticPrivateAgentUnitsAllocated = allocatedSyntheticPrivateAgentUnits;
                eumSyntheticUsage.syntheticPrivateAgentUnitsUtilized = utilizedSyntheticPrivateAgentUnits;
                eumSyntheticUsage.setLicenseValid(isValidAndNotExpired);
            }
            // With no license present, the object is returned with none of its setters called.
            return eumSyntheticUsage;
        } catch (Exception e) {
            // Every exception in the block, including from the fetch, ends here; the rethrown
            // exception is built with null as its second argument, so only the log entry keeps the
            // cause.
            logger.log(Level.WARNING, "Unable to fetch EUM license usage information to verify if Synthetic is enabled, probably error getting the current account from controller  ", e);
            throw new UiServiceException("A problem with your EUM account was detected. Please contact support.", null);
        }
    }
}
