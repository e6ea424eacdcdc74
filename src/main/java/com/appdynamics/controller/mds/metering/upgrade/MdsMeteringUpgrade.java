/*
 * A single upgrade entry point taking a bridge upgrade configuration.
 */
package com.appdynamics.controller.mds.metering.upgrade;

import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;

public interface MdsMeteringUpgrade {

    void upgrade(BridgeUpgradeConfiguration config);
}
