package com.appdynamics.sim.controller.biz.securityPrivacy;

import java.util.List;

/**
 * Gives the HTTP targets of service availability monitoring for the security and privacy report.
 */
public interface ISamSecurityPrivacyManager {

    List<ISamTargetHttpWrapper> getSamTargets();
}
