/*
 * Runs one pass that brings controller auth data into MDS.
 */
package com.appdynamics.controller.mds.auth.upgrade;

import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;

public interface MdsAuthUpgrade {

    void upgrade(BridgeUpgradeConfiguration config);
}
