package com.appdynamics.platform.services.license.dto;

/**
 * Outcome of a license lease or availability check.
 */
public enum LicenseStatus {
    SUCCESS,
    ACCOUNT_LIMIT_EXCEEDED,
    CONTROLLER_LIMIT_EXCEEDED,
    LICENSE_RULE_LIMIT_EXCEEDED,
    DENIED
}
