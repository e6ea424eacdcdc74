package com.appdynamics.platform.services.config;

import com.google.inject.ImplementedBy;

import java.util.Map;

/**
 * Reads and changes the platform flags.
 */
@ImplementedBy(FlagsConfigService.class)
public interface ConfigService {

    /**
     * Every flag with its current value.
     */
    Map<String, String> exportFlags();

    /**
     * Sets the known flags of the map to their values; unknown names are ignored.
     */
    void importFlags(Map<String, String> flags);
}
