/*
 * Holds an app key, app id and device type as public fields, which are null or zero until set.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.iot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EumIotDeviceTypeInfo {
    public String appKey;
    public long appId;
    public String deviceType;
}
