package com.appdynamics.platform.services.rbac;

/**
 * The access management service of the platform: the injectable handle through which services
 * reach role based access control. Services bind it to their access management implementation.
 */
public interface AccessManagementService {
}
