/*
 * Two-valued agent authorization outcome: UNAUTHORIZED or AUTHORIZED, nothing more.
 */
package com.appdynamics.platform.services.license.dto;

public enum  AgentAuthStatus {
    UNAUTHORIZED,
    AUTHORIZED
}
