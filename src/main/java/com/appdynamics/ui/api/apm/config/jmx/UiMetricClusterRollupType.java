/*
 * Gives the cluster rollup choice for a JMX attribute definition: individual or collective.
 */
package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public enum UiMetricClusterRollupType {

	INDIVIDUAL,
	COLLECTIVE;
}
