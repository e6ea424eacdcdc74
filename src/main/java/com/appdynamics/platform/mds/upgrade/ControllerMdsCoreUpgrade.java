/*
 * Runs the MDS bridge upgrade by calling five injected sub-upgrades in a fixed order (auth, RBAC,
 * topology, license, metering), passing each the same configuration and logging after each one.
 * getBridgeModules is a separate static entry point that supplies the Guice modules those upgrades
 * rely on. The class is a Guice singleton, so one instance and one set of sub-upgrades serves
 * every caller. Nothing here catches exceptions: if a sub-upgrade throws, the later ones are not
 * run and no success line is logged for it.
 */
package com.appdynamics.platform.mds.upgrade;

import com.appdynamics.controller.mds.auth.AuthDualWriteModule;
import com.appdynamics.controller.mds.auth.upgrade.MdsAuthUpgrade;
import com.appdynamics.controller.mds.base.upgrade.BaseBridgeUpgrade;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.appdynamics.controller.mds.config.ConfigBridgeModule;
import com.appdynamics.controller.mds.license.LicenseBridgeModule;
import com.appdynamics.controller.mds.license.upgrade.MdsLicenseUpgrade;
import com.appdynamics.controller.mds.metering.MeteringBridgeModule;
import com.appdynamics.controller.mds.metering.upgrade.MdsMeteringUpgrade;
import com.appdynamics.controller.mds.rbac.RbacDualWriteModule;
import com.appdynamics.controller.mds.rbac.upgrade.MdsRbacUpgrade;
import com.appdynamics.controller.mds.topology.TopologyDualWriteModule;
import com.appdynamics.controller.mds.topology.upgrade.MdsTopologyUpgrade;
import com.appdynamics.platform.mds.MdsServiceModule;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Module;
import com.google.inject.Singleton;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ControllerMdsCoreUpgrade extends BaseBridgeUpgrade<BridgeUpgradeConfiguration> {
  private static final Logger log = LoggerFactory.getLogger(ControllerMdsCoreUpgrade.class);
  private MdsAuthUpgrade authUpgrade;
  private MdsLicenseUpgrade licenseUpgrade;
  private MdsRbacUpgrade rbacUpgrade;
  private MdsTopologyUpgrade topologyUpgrade;
  private MdsMeteringUpgrade meteringUpgrade;

  /**
   * Builds a new list on each call, so callers may modify it freely; MdsServiceModule comes first,
   * followed by the three dual-write modules and then the config, license and metering bridge
   * modules.
   */
  public static List<Module> getBridgeModules() {
    List<Module> list = new LinkedList<>();
    list.add(new MdsServiceModule());
    list.add(new AuthDualWriteModule());
    list.add(new TopologyDualWriteModule());
    list.add(new RbacDualWriteModule());
    list.add(new ConfigBridgeModule());
    list.add(new LicenseBridgeModule());
    list.add(new MeteringBridgeModule());
    return list;
  }

  @Inject
  public ControllerMdsCoreUpgrade(SystemTime systemTime, MdsAuthUpgrade authUpgrade, MdsLicenseUpgrade licenseUpgrade, MdsRbacUpgrade rbacUpgrade,
                                  MdsTopologyUpgrade topologyUpgrade, MdsMeteringUpgrade meteringUpgrade) {
    super(systemTime, null);
    this.authUpgrade = authUpgrade;
    this.licenseUpgrade = licenseUpgrade;
    this.rbacUpgrade = rbacUpgrade;
    this.topologyUpgrade = topologyUpgrade;
    this.meteringUpgrade = meteringUpgrade;
  }

  @Override
  public void upgrade(BridgeUpgradeConfiguration config) {
    this.authUpgrade.upgrade(config);
    log.info("ID000543: MDS AUTH module has been upgraded.");

    this.rbacUpgrade.upgrade(config);
    log.info("ID000543: MDS RBAC module has been upgraded.");

    this.topologyUpgrade.upgrade(config);
    log.info("ID000543: MDS Topology module has been upgraded.");

    this.licenseUpgrade.upgrade(config);
    log.info("ID000543: MDS license module has been upgraded.");

    this.meteringUpgrade.upgrade(config);
    log.info("ID000543: MDS metering module has been upgraded.");
  }
}
