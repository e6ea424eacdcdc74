/*
 * Builds a summary of the current account's Synthetic license usage from the EUM license state,
 * along with a flag saying whether Synthetic may still run.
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

public class EUMSyntheticUtil {
    private static Logger logger = Logger.getLogger(EUMSyntheticUtil.class.getName());

    /**
     * The account's license is read through the locator's EUM cloud manager. Any exception along
     * the way, including one thrown while reaching that manager, is logged and rethrown as a
     * UiServiceException without the original cause attached.
     */
    public static EUMSyntheticUsage getSyntheticLicenseInfo(UiServiceLocator uiServiceLocator) throws ServerException {
        EUMSyntheticUsage syntheticUsage = new EUMSyntheticUsage();
        try {
            Optional<EUMLicense> optional = uiServiceLocator.getEUMCloudManager().fetchEUMLicenseUsageAndTermsForCurrentAccount();
            // When no license is present, the freshly constructed usage object is returned without
            // any setter being called, so the valid flag keeps whatever default EUMSyntheticUsage
            // gives it.
            if ( optional.isPresent() ) {
                EUMLicense.State state = optional.get().state;

                long allocatedSyntheticTimeInSeconds = state.allocatedSyntheticTime;
                long consumedSyntheticTimeInSeconds = state.consumedSyntheticTime;

                long currentUsagePeriodStartMillis = state.syntheticCurrentUsagePeriodStartMillis;
                long currentUsagePeriodEndMillis = state.syntheticCurrentUsagePeriodEndMillis;

                long syntheticPrivateAgentUnitsUtilized = state.syntheticPrivateAgentUnitsUtilized;
                long syntheticPrivateAgentUnitsAllocated = state.syntheticPrivateAgentUnitsAllocated;

                long nowInMillis = new Date().getTime();

                // Because && binds tighter than ||, this reads as (time left AND now inside the
                // period) OR private agent units left. For example, 3600 allocated and 3600
                // consumed seconds fail the first part, but 2 allocated and 1 utilized agent units
                // still make the license valid. Both period bounds are inclusive.
                boolean isLicenseValid = (allocatedSyntheticTimeInSeconds > consumedSyntheticTimeInSeconds)
                        && (nowInMillis >= currentUsagePeriodStartMillis)
                        && (nowInMillis <= currentUsagePeriodEndMillis) || (syntheticPrivateAgentUnitsAllocated > syntheticPrivateAgentUnitsUtilized );


                syntheticUsage.setAllocatedSyntheticTimeInSeconds(allocatedSyntheticTimeInSeconds);
                syntheticUsage.setConsumedSyntheticTimeInSeconds(consumedSyntheticTimeInSeconds);
                syntheticUsage.setCurrentUsagePeriodStartMillis(currentUsagePeriodStartMillis);
                syntheticUsage.setCurrentUsagePeriodEndMillis(currentUsagePeriodEndMillis);

                syntheticUsage.syntheticPrivateAgentUnitsAllocated=syntheticPrivateAgentUnitsAllocated;
                syntheticUsage.syntheticPrivateAgentUnitsUtilized=syntheticPrivateAgentUnitsUtilized;
                syntheticUsage.setLicenseValid(isLicenseValid);
            }
            return syntheticUsage;

        } catch (Exception e) {
            logger.log(Level.WARNING, "Unable to fetch EUM license usage information to verify if Synthetic is enabled, probably error getting the current account from controller  ", e);
            throw new UiServiceException("A problem with your EUM account was detected. Please contact support.", null);
        }

    }
}
