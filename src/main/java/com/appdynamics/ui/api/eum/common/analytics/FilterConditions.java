/*
 * Holds a list of filters; Jackson picks each element's subclass from its classType property.
 */
package com.appdynamics.ui.api.eum.common.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class FilterConditions {

    public List<AbstractFilter> filters;

}
