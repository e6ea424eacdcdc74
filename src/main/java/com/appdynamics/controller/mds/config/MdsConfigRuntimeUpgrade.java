/*
 * Runtime upgrade step that asks the injected MdsConfigResource to create default rules for the
 * global account named in the upgrade configuration.
 */
package com.appdynamics.controller.mds.config;

import com.appdynamics.controller.mds.base.upgrade.BaseBridgeUpgrade;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;

public class MdsConfigRuntimeUpgrade extends BaseBridgeUpgrade<BridgeUpgradeConfiguration> {

    MdsConfigResource mdsConfigResource;

    @Inject
    public MdsConfigRuntimeUpgrade(MdsConfigResource mdsConfigResource, SystemTime systemTime) {
        // Passes the system time to the base upgrade, with null as its second argument.
        super(systemTime, null);
        this.mdsConfigResource = mdsConfigResource;
    }

    @Override
    public void upgrade(BridgeUpgradeConfiguration config) {
        mdsConfigResource.createDefaultRulesForAccount(config.getGlobalAccountName());
    }
}
