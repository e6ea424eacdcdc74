/*
 * Serializable holder for a resource timing configuration.
 */
package com.appdynamics.eum.dto.web;

import com.appdynamics.eumcloud.rta.dto.RTAConfig;
import java.io.Serializable;

public class EUMResourceTimingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public RTAConfig rtaConfig;

    private RTAConfig rTAConfig;

    /**
     * Sets the public rtaConfig field and returns this for chaining.
     */
    public EUMResourceTimingConfig withRTAConfig(RTAConfig rTAConfig) {
        this.rtaConfig = rTAConfig;
        return this;
    }
}
