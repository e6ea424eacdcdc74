package com.appdynamics.eumcloud.synthetic;

import java.io.Serializable;

/**
 * Holds a description string and a name string, each readable only through its getter.
 */
public class EUMCloudSynthDeviceEmulationProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private String name;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }
}
