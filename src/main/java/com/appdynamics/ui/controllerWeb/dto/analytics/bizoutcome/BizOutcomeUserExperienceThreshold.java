/*
 * Describes one threshold by its type, a numeric value, and a duration whose unit is a
 * java.util.concurrent.TimeUnit. Lombok @Data generates the getters and setters.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.concurrent.TimeUnit;

import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class BizOutcomeUserExperienceThreshold {
    private BizOutcomeUserExperienceThresholdType type;
    private long value;
    private int duration;
    private TimeUnit durationUnit;
}
