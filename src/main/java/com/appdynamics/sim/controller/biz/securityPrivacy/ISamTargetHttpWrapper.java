package com.appdynamics.sim.controller.biz.securityPrivacy;

import com.appdynamics.sim.common.rest.sam.SamTargetHttpFullDto;

/**
 * An HTTP target of service availability monitoring.
 */
public interface ISamTargetHttpWrapper {

    SamTargetHttpFullDto getTarget();
}
