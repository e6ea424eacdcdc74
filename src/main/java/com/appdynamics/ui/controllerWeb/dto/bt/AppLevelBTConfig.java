/*
 * Holds application-level BT settings as four public mutable fields: lockdown and auto-cleanup
 * switches, plus an auto-cleanup time frame and call-count threshold, with no validation.
 */
package com.appdynamics.ui.controllerWeb.dto.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AppLevelBTConfig {
    public boolean isBtLockDownEnabled;
    public boolean isBtAutoCleanupEnabled;
    public int btAutoCleanupTimeFrame;
    public int btAutoCleanupCallCountThreshold;
}
