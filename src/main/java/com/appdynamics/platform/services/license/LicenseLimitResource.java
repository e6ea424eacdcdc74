package com.appdynamics.platform.services.license;

/**
 * MDS should have context of the account and configured account license
 *
 */
public interface LicenseLimitResource {

  /**
   * Has no account parameter, so an implementation has to resolve the account from its own
   * context.
   */
  boolean hasAccountApmLicenseModule();

}
