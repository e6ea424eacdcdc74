/*
 * Defines three public string constants naming properties for entity liveness tracking and
 * filtering, one of them for the metric browser; the class has no state or behaviour.
 */
package com.appdynamics.ui.api.apm.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class EntityLivenessPropertyConstants {

    public static final String ENTITY_LIVENESS_TRACKER_ENABLED = "entity.liveness.tracker.enabled";
    public static final String ENTITY_LIVENESS_FILTER_ENABLED = "entity.liveness.filter.enabled";
    public static final String METRICBROWSER_ENTITY_LIVENESS_FILTER_ENABLED = "metricbrowser.entity.liveness.filter.enabled";

}
