/*
 * Holds a tier's cache monitoring switches, phrased as disable flags, in a component configuration
 * object. getDefaultConfiguration builds the starting instance that callers then tie to a tier.
 */
package com.fenvetra.ee.controller.api.dto.memory;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;

/**
 * Cache monitoring settings of a tier.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CacheConfiguration extends AAppComponentConfigObject {
    private static final long serialVersionUID = 1L;

    /**
     * Both flags are negative: false means the feature is on, so a newly constructed instance
     * already has cache monitoring and the standard frameworks enabled.
     */
    private boolean disableCacheMonitoring;
    private boolean disableStandardCacheFrameworks;

    public boolean isDisableCacheMonitoring() {
        return disableCacheMonitoring;
    }

    public void setDisableCacheMonitoring(boolean disableCacheMonitoring) {
        this.disableCacheMonitoring = disableCacheMonitoring;
    }

    public boolean isDisableStandardCacheFrameworks() {
        return disableStandardCacheFrameworks;
    }

    public void setDisableStandardCacheFrameworks(boolean disableStandardCacheFrameworks) {
        this.disableStandardCacheFrameworks = disableStandardCacheFrameworks;
    }

    /**
     * The configuration a new tier starts with: cache monitoring and the standard cache frameworks
     * enabled. The tier id still has to be set.
     */
    public static CacheConfiguration getDefaultConfiguration() {
        CacheConfiguration config = new CacheConfiguration();
        // Uses the simple class name, CacheConfiguration, as the config name, so every default
        // instance gets that same name.
        config.setName(CacheConfiguration.class.getSimpleName());
        // Both setters write false, which a new instance already holds, so the result is the same
        // as without them; they only make the default explicit.
        config.setDisableCacheMonitoring(false);
        config.setDisableStandardCacheFrameworks(false);
        return config;
    }
}
