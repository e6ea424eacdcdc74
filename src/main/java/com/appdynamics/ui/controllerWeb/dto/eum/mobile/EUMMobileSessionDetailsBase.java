/*
 * Abstract holder of per-session mobile fields, all public and mutable with no accessors, that
 * both the session details and session timeline DTOs inherit, so a field added here appears in
 * both.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.common.EUMSessionOrderInfo;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.EUMSessionDetailsBase;

@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class EUMMobileSessionDetailsBase extends EUMSessionDetailsBase {

  public String sessionId;
  public String agentId;
  public String carrier;
  public String connectionType;
  public String deviceName;
  public String deviceModel;
  public String deviceManufacturer;
  public String osVersion;
  public String platform;
  public String mobileAppName;
  public String mobileAppVersion;
  public String errorType;
  /**
   * Primitive, so it reads false when never assigned, while the String fields and sessionOrderInfo
   * stay null.
   */
  public boolean closed;
  public EUMSessionOrderInfo sessionOrderInfo;

}
