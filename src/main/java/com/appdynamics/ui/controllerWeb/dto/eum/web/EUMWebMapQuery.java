/*
 * Declares a web map query type that adds nothing to MapDataQuery beyond its own code-generation
 * annotations.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.MapDataQuery;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMWebMapQuery extends MapDataQuery {}
