/*
 * Copies the controller topology into MDS for a given configuration.
 */
package com.appdynamics.controller.mds.topology.upgrade;

import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;

public interface MdsTopologyUpgrade {

    void upgrade(BridgeUpgradeConfiguration config);
}
