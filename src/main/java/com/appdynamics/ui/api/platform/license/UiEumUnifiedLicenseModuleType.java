/*
 * Names the two unified EUM usage kinds, BROWSER and MOBILE, that tag each trend series.
 */
package com.appdynamics.ui.api.platform.license;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public enum UiEumUnifiedLicenseModuleType {
    BROWSER, MOBILE
}
