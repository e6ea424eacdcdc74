package com.appdynamics.sim.controller.biz.background;

/**
 * Kinds of background tasks of server infrastructure monitoring, with how often each is tried.
 */
public enum SimBackgroundTaskType {
    CREATE_SIM_APPLICATION(3),
    LOAD_SIM_NODE_IDS(1),
    DELETE_METRIC_CONFIG_MAPS(3);

    private final int maxNumTries;

    SimBackgroundTaskType(int maxNumTries) {
        this.maxNumTries = maxNumTries;
    }

    /**
     * How often a task of this type is tried before it is given up.
     */
    public int getMaxNumTries() {
        return maxNumTries;
    }
}
