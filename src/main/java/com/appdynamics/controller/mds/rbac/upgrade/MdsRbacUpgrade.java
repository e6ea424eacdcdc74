/*
 * Single entry point for the RBAC upgrade into MDS, given a bridge upgrade configuration.
 */
package com.appdynamics.controller.mds.rbac.upgrade;

import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;

public interface MdsRbacUpgrade {

    void upgrade(BridgeUpgradeConfiguration config);
}
