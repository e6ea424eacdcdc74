/*
 * Exposes the shared flag map as plain name/value text for export and bulk update.
 */
package com.appdynamics.platform.services.config;

import com.google.inject.Singleton;

import java.util.Map;

/**
 * ConfigService over the flags of the process.
 */
@Singleton
public class FlagsConfigService implements ConfigService {

    @Override
    public Map<String, String> exportFlags() {
        return FlagsImpl.getInstance().getAll();
    }

    @Override
    public void importFlags(Map<String, String> flags) {
        // Unknown names and null values are skipped because set returns false for them and the
        // result is ignored.
        for (Map.Entry<String, String> flag : flags.entrySet()) {
            FlagsImpl.getInstance().set(flag.getKey(), flag.getValue());
        }
    }
}
