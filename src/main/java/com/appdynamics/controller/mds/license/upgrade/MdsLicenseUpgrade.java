/*
 * Contract for one upgrade step that runs with a bridge configuration.
 */
package com.appdynamics.controller.mds.license.upgrade;

import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;

public interface MdsLicenseUpgrade {

    void upgrade(BridgeUpgradeConfiguration config);
}
