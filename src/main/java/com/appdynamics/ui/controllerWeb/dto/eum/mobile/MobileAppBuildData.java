/*
 * Plain holder of a build GUID with the app name and version, all public, mutable and null until
 * assigned.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileAppBuildData {

  public String buildGuid;
  public String appName;
  public String appVersion;
}
