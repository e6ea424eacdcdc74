/*
 * Carries one tier's cache settings together with a change time as a plain serializable value. It
 * is filled either through the three-argument constructor or through the no-argument constructor
 * and setters, and the getters read the same fields back. No field is checked or copied, so the
 * custom configuration array is shared with whoever passed it in.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.memory.CacheConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.CustomCacheConfiguration;

/**
 * The cache configuration of a tier sent to its agents, with the time it last changed.
 */
public class CacheConfigurationInfo implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    /**
     * Time of the last change, as given by the caller; 0 until set.
     */
    private long timestamp;
    private CacheConfiguration cacheConfiguration;
    /**
     * May be null; neither the constructor nor the setter replaces null with an empty array.
     */
    private CustomCacheConfiguration[] customCacheConfigurations;

    /**
     * Leaves all fields at their defaults (0 and nulls), to be filled through the setters.
     */
    public CacheConfigurationInfo() {
    }

    public CacheConfigurationInfo(long timestamp, CacheConfiguration cacheConfiguration, CustomCacheConfiguration[] customCacheConfigurations) {
        this.timestamp = timestamp;
        this.cacheConfiguration = cacheConfiguration;
        this.customCacheConfigurations = customCacheConfigurations;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public CacheConfiguration getCacheConfiguration() {
        return cacheConfiguration;
    }

    public void setCacheConfiguration(CacheConfiguration cacheConfiguration) {
        this.cacheConfiguration = cacheConfiguration;
    }

    public CustomCacheConfiguration[] getCustomCacheConfigurations() {
        return customCacheConfigurations;
    }

    public void setCustomCacheConfigurations(CustomCacheConfiguration[] customCacheConfigurations) {
        this.customCacheConfigurations = customCacheConfigurations;
    }

    @Override
    public String toString() {
        return "CacheConfigurationInfo{" + "timestamp=" + timestamp + ", " + "cacheConfiguration=" + cacheConfiguration + ", " + "customCacheConfigurations=" + customCacheConfigurations + "}";
    }
}
