package com.fenvetra.ee.controller.api.dto.memory;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;

/**
 * Memory monitoring settings of a tier: whether memory and cache framework sizes are monitored, and how often sizes are polled.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MemoryConfiguration extends AAppComponentConfigObject {
    private static final long serialVersionUID = 1L;

    /**
     * Size polling interval of a new tier's configuration, in minutes.
     */
    public static final int DEFAULT_MEMORY_SIZE_POLLING_INTERVAL_IN_MINUTES = 10;

    private int memorySizePollingIntervalInMinutes;
    private boolean enableMemoryMonitoring;
    private boolean enableCacheFrameworkSizeMonitoring;

    public int getMemorySizePollingIntervalInMinutes() {
        return memorySizePollingIntervalInMinutes;
    }

    public void setMemorySizePollingIntervalInMinutes(int memorySizePollingIntervalInMinutes) {
        this.memorySizePollingIntervalInMinutes = memorySizePollingIntervalInMinutes;
    }

    public boolean isEnableMemoryMonitoring() {
        return enableMemoryMonitoring;
    }

    public void setEnableMemoryMonitoring(boolean enableMemoryMonitoring) {
        this.enableMemoryMonitoring = enableMemoryMonitoring;
    }

    public boolean isEnableCacheFrameworkSizeMonitoring() {
        return enableCacheFrameworkSizeMonitoring;
    }

    public void setEnableCacheFrameworkSizeMonitoring(boolean enableCacheFrameworkSizeMonitoring) {
        this.enableCacheFrameworkSizeMonitoring = enableCacheFrameworkSizeMonitoring;
    }

    /**
     * The configuration a new tier starts with: both kinds of monitoring off and the default polling
     * interval. The tier id still has to be set.
     */
    public static MemoryConfiguration getDefaultConfiguration() {
        MemoryConfiguration config = new MemoryConfiguration();
        config.setName(MemoryConfiguration.class.getSimpleName());
        config.setMemorySizePollingIntervalInMinutes(DEFAULT_MEMORY_SIZE_POLLING_INTERVAL_IN_MINUTES);
        config.setEnableMemoryMonitoring(false);
        config.setEnableCacheFrameworkSizeMonitoring(false);
        return config;
    }
}
