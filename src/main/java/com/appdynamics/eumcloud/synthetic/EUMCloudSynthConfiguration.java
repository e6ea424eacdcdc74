/*
 * Pairs a browser with a location, both readable through getters only and both null until
 * assigned.
 */
package com.appdynamics.eumcloud.synthetic;

import java.io.Serializable;

public class EUMCloudSynthConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private EUMCloudSynthBrowser browser;
    private EUMCloudSynthLocation location;

    public EUMCloudSynthBrowser getBrowser() {
        return browser;
    }

    public EUMCloudSynthLocation getLocation() {
        return location;
    }
}
