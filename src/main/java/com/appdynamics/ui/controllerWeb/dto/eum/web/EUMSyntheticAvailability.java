package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

/**
 * Availability of a synthetic page over time, as the share of successful sessions per time slice.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSyntheticAvailability {

    public MetricViewData availabilityData;
}
