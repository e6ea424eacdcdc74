/*
 * Adds no fields or methods to AMobileViewData; it only gives timers-and-metrics view responses
 * their own type.
 */
package com.appdynamics.ui.api.eum.mobile.customData;

import com.appdynamics.ui.api.eum.mobile.AMobileViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileTimersAndMetricsViewData extends AMobileViewData {

}
