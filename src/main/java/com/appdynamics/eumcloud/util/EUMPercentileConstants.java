package com.appdynamics.eumcloud.util;

import com.appdynamics.eumcloud.configuration.dto.EUMPercentileDefinition;

public final class EUMPercentileConstants {

    /**
     * The percentiles collected when an application configures none: 50, 90, 95 and 99. Each
     * caller gets the same array, so callers must not change it.
     */
    public static final EUMPercentileDefinition[] DEFAULT_PERCENTILE_DEFs = {
            new EUMPercentileDefinition(50.0),
            new EUMPercentileDefinition(90.0),
            new EUMPercentileDefinition(95.0),
            new EUMPercentileDefinition(99.0)
    };

    private EUMPercentileConstants() {
    }
}
