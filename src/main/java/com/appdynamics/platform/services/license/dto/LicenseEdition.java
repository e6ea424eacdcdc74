/*
 * Edition levels; AccountLicenseModule.isProLicense treats only PRO as pro.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum LicenseEdition {
    PRO, PRO_TRIAL, LITE
}
