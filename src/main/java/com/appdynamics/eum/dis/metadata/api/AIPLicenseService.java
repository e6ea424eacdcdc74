/*
 * Declares license and account validity checks per controller.
 */
package com.appdynamics.eum.dis.metadata.api;

public interface AIPLicenseService {

    boolean isLicenseValid(String controllerId, long accountId);

    boolean isAccountValid(String controllerId, long accountId);
}
