/*
 * Wraps one target DTO as an ISamTargetHttpWrapper. getTarget returns the same instance that was
 * passed to the constructor.
 */
package com.appdynamics.sim.controller.biz.securityPrivacy;

import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;

/**
 * Holds one HTTP target of service availability monitoring.
 */
public class SamTargetHttpWrapper implements ISamTargetHttpWrapper {

    private final SamTargetHttpFullDto target;

    public SamTargetHttpWrapper(SamTargetHttpFullDto target) {
        this.target = target;
    }

    @Override
    public SamTargetHttpFullDto getTarget() {
        return target;
    }
}
