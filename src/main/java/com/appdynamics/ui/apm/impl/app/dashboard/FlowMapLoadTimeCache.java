package com.appdynamics.ui.apm.impl.app.dashboard;

import com.google.inject.Singleton;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last flow map load time of each application, used to spot applications whose flow map is
 * too large to load by default. While disabled, nothing is recorded or returned.
 */
@Singleton
public class FlowMapLoadTimeCache {

    private final Map<Long, FlowMapLoadTime> loadTimeByApplicationId = new ConcurrentHashMap<>();
    private volatile boolean disabled;

    /**
     * Records the load time (milliseconds) of the application's flow map, measured now.
     */
    public void put(long applicationId, int loadTimeMs) {
        if (!disabled) {
            loadTimeByApplicationId.put(applicationId, new FlowMapLoadTime(ClockUtils.getCurrentTime(), loadTimeMs));
        }
    }

    /**
     * The last recorded load time of the application, or null.
     */
    public FlowMapLoadTime getIfPresent(long applicationId) {
        return disabled ? null : loadTimeByApplicationId.get(applicationId);
    }

    public void clear() {
        loadTimeByApplicationId.clear();
    }

    public void clear(long applicationId) {
        loadTimeByApplicationId.remove(applicationId);
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Disabling also drops what was recorded.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        if (disabled) {
            loadTimeByApplicationId.clear();
        }
    }
}
