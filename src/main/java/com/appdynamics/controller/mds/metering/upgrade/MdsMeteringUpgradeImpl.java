package com.appdynamics.controller.mds.metering.upgrade;

import com.appdynamics.controller.mds.base.upgrade.BaseBridgeUpgrade;
import com.appdynamics.controller.mds.base.upgrade.BridgeUpgradeConfiguration;
import com.appdynamics.controller.mds.metering.client.MdsMeteringClient;
import com.appdynamics.metering.SyncEntityCountTimerTask;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the metering store in line with the controller: the meter configurations are read again
 * and the TOTAL meters are set to the controller's own entity counts, per account, per application
 * and for the whole controller, as the hourly count sync does.
 */
@Singleton
public class MdsMeteringUpgradeImpl extends BaseBridgeUpgrade<BridgeUpgradeConfiguration> implements MdsMeteringUpgrade {

    private static final Logger log = LoggerFactory.getLogger(MdsMeteringUpgradeImpl.class);

    private final MdsMeteringClient meteringClient;
    private final SyncEntityCountTimerTask syncEntityCountTimerTask;

    @Inject
    public MdsMeteringUpgradeImpl(SystemTime systemTime, MdsMeteringClient meteringClient,
                                  SyncEntityCountTimerTask syncEntityCountTimerTask) {
        super(systemTime, null);
        this.meteringClient = meteringClient;
        this.syncEntityCountTimerTask = syncEntityCountTimerTask;
    }

    @Override
    public void upgrade(BridgeUpgradeConfiguration config) {
        long start = systemTime.getSystemTime();
        meteringClient.syncMeterConfig();
        syncEntityCountTimerTask.syncEntityCounts();
        log.info("ID000543 {} done in {} ms", getUpgradeName(), systemTime.getSystemTime() - start);
    }
}
