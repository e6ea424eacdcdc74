package com.appdynamics.ui.api.apm.config.jmx;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Worked example for AVERAGE: at 15-second reports, 4 values average into one minute. Ten
 * one-minute values make 10 minutes, and six ten-minute values make 60 minutes.
 */
@TSCodeGen(exclude = true)
@UiCodeGen
public enum UiMetricTimeRollupType {

	/**
	 * Indicates that the time rollup of this metric is determined by first computing the 
	 * values in the max allowed resolution of Minute and taking average 
	 * of them for each aggregated bin of time <br/>
	 * e.g. by default, Controller aggregates metrics into 1 Min, 10 Min and 60 Min <br/>
	 * Suppose reported resolution of the metric is 15 seconds, then 60 Min = AverageOfAveragedOf(60Mins, AverageOf(10 Min, AverageOf(1Min, AverageOf(15 sec)))) <br/>
	 * i.e. Value of the 60 min window is first averaged from AverageOf(10Min) which is inturn obtained by AverageOf(15 sec)..  <br/>
	 */
	AVERAGE,
	/**
	 * Indicates that this metric is summed over time for each time bin.
	 * No average value is determined
	 */
	SUM,
	/**
	 * Returns current or active metric value
	 */
	CURRENT;

}
