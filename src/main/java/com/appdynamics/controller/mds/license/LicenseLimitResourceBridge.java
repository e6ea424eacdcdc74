/*
 * Contract for one yes-or-no check of an account's APM licence module.
 */
package com.appdynamics.controller.mds.license;

public interface LicenseLimitResourceBridge {

    boolean hasAccountApmLicenseModule();
}
