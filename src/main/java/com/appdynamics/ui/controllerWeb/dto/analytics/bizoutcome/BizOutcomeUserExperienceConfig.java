/*
 * Holds three user-experience thresholds: slow, very slow and stall. Lombok @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class BizOutcomeUserExperienceConfig {
    private BizOutcomeUserExperienceThreshold slowThreshold;
    private BizOutcomeUserExperienceThreshold verySlowThreshold;
    private BizOutcomeUserExperienceThreshold stallThreshold;
}
