/*
 * Reports the Jackson Guice module's version as a constant Version object.
 */
package com.fasterxml.jackson.module.guice;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.Versioned;
import com.fasterxml.jackson.core.util.VersionUtil;

public final class PackageVersion implements Versioned {
    /**
     * Parsed once when the class loads; version() returns this same instance.
     */
    public final static Version VERSION = VersionUtil.parseVersion(
        "2.9.8", "com.fasterxml.jackson.module", "jackson-module-guice");

    @Override
    public Version version() {
        return VERSION;
    }
}
