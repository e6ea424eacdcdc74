package com.appdynamics.analytics.log.shared.dynamic;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The part every version of a log job file has: its version, which tells how to read the rest.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericJobConfiguration {

    private int version;

    public int getVersion() {
        return version;
    }
}
