package com.appdynamics.ui.controllerWeb.dto.view;

import com.appdynamics.ui.api.eum.mobile.AMobileViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Crash details view data
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCrashDetailsViewData extends AMobileViewData {



}
