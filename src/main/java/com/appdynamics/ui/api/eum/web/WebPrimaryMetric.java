package com.appdynamics.ui.api.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The metric a browser application uses as its primary page performance metric.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum WebPrimaryMetric {
    END_USER_RESPONSE_TIME,
    VISUALLY_COMPLETE_TIME
}
