/*
 * License model kinds; the validating AccountLicenseModule constructor requires a non-null one.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum LicenseModel {
    FIXED, OVERAGE, VARIABLE
}
