/*
 * Enumerates three kinds of link: standard, network and analytics business outcomes.
 */
package com.appdynamics.ui.controllerWeb.dto.npm;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum LinkType {
    STANDARD,
    NETWORK,
    ANALYTICS_BUSINESS_OUTCOMES;
}
