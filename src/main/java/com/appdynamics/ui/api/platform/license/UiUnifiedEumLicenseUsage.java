/*
 * Wraps a single LicensePropertiesViewData in the public field summary. It has no logic or
 * defaults, so summary stays null until set.
 */
package com.appdynamics.ui.api.platform.license;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiUnifiedEumLicenseUsage {
    public LicensePropertiesViewData summary;
}
