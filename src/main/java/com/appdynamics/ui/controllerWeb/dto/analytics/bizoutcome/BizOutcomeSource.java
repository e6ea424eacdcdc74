/*
 * Names the event type a business outcome is drawn from, with its filters held as plain strings.
 * Lombok generates the accessors.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import lombok.Data;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class BizOutcomeSource {
    private String eventType;
    private String filters;
    private String additionalFilters;
}
