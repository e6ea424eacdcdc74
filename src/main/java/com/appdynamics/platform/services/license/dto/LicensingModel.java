/*
 * Lists the three licensing models: fixed, overage and variable.
 */
package com.appdynamics.platform.services.license.dto;

public enum LicensingModel {
    FIXED,
    OVERAGE,
    VARIABLE,
    ;
}
