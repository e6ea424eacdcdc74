package com.appdynamics.controller.aip.infra.core.consistency;

import com.appdynamics.controller.mds.base.consistency.ConsistencyChecker;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;

/**
 * Creates the checker that compares the infrastructure entities of the controller with those of
 * the metadata services.
 */
public interface InfraCoreConsistencyCheckerFactory {

    ConsistencyChecker create(BridgeUpgradeConfiguration bridgeUpgradeConfiguration);
}
