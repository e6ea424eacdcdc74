/*
 * Decides which machine agent feature set a registering agent receives by running a license check
 * through LicenseManager for the requested feature. A request for "sim" is handled before "basic".
 * Failed checks are logged through a repetitive-message logger and mapped to the matching
 * unlicensed Features constant, and requests with neither feature get UNSUPPORTED.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.licensing.LicenseManager;
import com.appdynamics.sim.common.biz.shared.machines.Features;
import com.appdynamics.sim.controller.biz.machines.SimMachineType;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.model.MachineAgentLicenseStrategy;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

public class MachineAgentLicenseStrategyImpl implements MachineAgentLicenseStrategy {

    private static final Logger log = LoggerFactory.getLogger(MachineAgentLicenseStrategyImpl.class);
    /**
     * Built by RepetitiveMessageLogManager with the SIM license failure marker and a one-minute
     * period in milliseconds. License warnings go through it via getLogger instead of the plain
     * logger above.
     */
    private static Logger LOGGER = RepetitiveMessageLogManager.getLogger(MachineAgentLicenseStrategyImpl.class.getName(),
            2, TimeUnit.MINUTES.toMillis(1), new Marker[]{Markers.SIM_LICENSE_FAILED});

    private final LicenseManager licenseManager;

    @Inject
    @VisibleForTesting
    MachineAgentLicenseStrategyImpl(LicenseManager licenseManager) {
        this.licenseManager = licenseManager;
    }

    @Override
    public Features getLicensedSimFeatures(long accountId, String accessKey, long machineInstanceId, Features requestedFeature, SimMachineType type) {

        // An empty request returns before any license check, so no license is consumed.
        if (requestedFeature.getFeatures().isEmpty())
            return Features.EMPTY_REQUESTED;

        // "sim" is checked first, so a request naming both features is granted only "sim".
        if (requestedFeature.has("sim")) {
            try {
                // Container and cluster machines skip the license check and are granted "sim"
                // without consuming a license.
                if (type != SimMachineType.CONTAINER && type != SimMachineType.CLUSTER) {
                    licenseManager.systemAgentRegistrationLicenseCheck(accountId,accessKey, AgentType.SIM_MACHINE_AGENT, machineInstanceId );
                }
            } catch (ServerException ex) {
                logExceptionWarn(requestedFeature, accountId, machineInstanceId, ex.getMessage());
                return Features.SIM_UNLICENSED;
            }
            return Features.of("sim");
        }

        if (requestedFeature.has("basic")) {
            try {
                licenseManager.systemAgentRegistrationLicenseCheck(accountId,accessKey, AgentType.MACHINE_AGENT, machineInstanceId);
            } catch (ServerException ex) {
                logExceptionWarn(requestedFeature, accountId, machineInstanceId, ex.getMessage());
                return Features.MA_UNLICENSED;
            }
            return Features.of("basic");
        }

        // Non-empty requests with neither "sim" nor "basic" get UNSUPPORTED without any license
        // check.
        return Features.UNSUPPORTED;
    }

    @VisibleForTesting
    void logExceptionWarn(Features requestedFeature, long accountId, long machineInstanceId, String exceptionMessage) {
        getLogger().warn(Markers.SIM_LICENSE_FAILED, "Failed consuming license for the requested features {}, accountId: {}, machineId: {}. Reason: {}", requestedFeature, accountId, machineInstanceId, exceptionMessage);
    }

    @VisibleForTesting
    Logger getLogger() {
        return LOGGER;
    }

}
