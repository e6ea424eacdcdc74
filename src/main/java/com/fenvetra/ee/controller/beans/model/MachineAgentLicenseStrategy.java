/*
 * Declares the strategy that works out the licensed SIM features for a machine from its account,
 * license, site-specified features and machine type; Guice binds it by default to
 * MachineAgentLicenseStrategyImpl.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.sim.common.biz.shared.machines.Features;
import com.appdynamics.sim.controller.biz.machines.SimMachineType;
import com.google.inject.ImplementedBy;
import com.fenvetra.ee.controller.beans.license.MachineAgentLicenseStrategyImpl;

@ImplementedBy(MachineAgentLicenseStrategyImpl.class)
public interface MachineAgentLicenseStrategy {
    Features getLicensedSimFeatures(long accountId, String accountKey, long licenseId, Features siteSpecifiedFeatures, SimMachineType simMachineType);
}
