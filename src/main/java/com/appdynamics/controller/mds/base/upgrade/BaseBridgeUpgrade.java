package com.appdynamics.controller.mds.base.upgrade;

import com.appdynamics.platform.services.time.SystemTime;

/**
 * Base of the steps that move controller data into the metadata services.
 *
 * @param <C> the configuration the step runs with
 */
public abstract class BaseBridgeUpgrade<C> {

    protected final SystemTime systemTime;

    private final String upgradeName;

    /**
     * @param systemTime  clock of the step
     * @param upgradeName name of the step in logs; the simple class name when null
     */
    protected BaseBridgeUpgrade(SystemTime systemTime, String upgradeName) {
        this.systemTime = systemTime;
        this.upgradeName = upgradeName;
    }

    public String getUpgradeName() {
        return upgradeName != null ? upgradeName : getClass().getSimpleName();
    }

    public abstract void upgrade(C config);
}
