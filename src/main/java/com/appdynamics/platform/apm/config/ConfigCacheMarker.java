package com.appdynamics.platform.apm.config;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Log markers that tag which stage of the config cache work failed, so log output can be filtered
 * by failure kind.
 */
public enum ConfigCacheMarker {
    /**
     *  Indicates an error occurred during the config cache refresh process.
     */
    CONFIG_REFRESH_PROCESS_FAILED,
    /**
     *  Indicates an error occurred while attempting to retrieve the config cache blob.
     */
    CONFIG_RETRIEVAL_FAILED,
    /**
     *  Indicates an error occurred while attempting to load the config cache blob.
     */
    CONFIG_LOAD_FAILED,
    /**
     *  Indicates an error occurred while attempting to build the config cache blob from the ORM objects.
     */
    CONFIG_RESPONSE_BUILDING_FAILED;

    /** Converts this value into an SLF4J marker with the same name.
     */
    public Marker toMarker(){
        // Markers are looked up by name, so repeated calls for one value return the same named
        // marker.
        return MarkerFactory.getMarker(this.name());
    }
}
