/*
 * Names each custom dashboard widget kind as a string. Every name other than UNDEFINED matches one
 * element name in CustomDashboardUIState's XmlElementRefs list, which maps it to a widget class.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class CustomDashboardWidgetUIStateType {
	/**
	 * The only constant with no matching XML element mapping in CustomDashboardUIState.
	 */
	public static String UNDEFINED = "UNDEFINED";
	public static String LABEL = "LABEL";
        public static String LIST = "LIST";
	public static String LOG_TAIL = "LOG_TAIL";
	public static String METRIC_LABEL = "METRIC_LABEL";
	public static String TIMESERIES_GRAPH = "TIMESERIES_GRAPH";
	public static String IFRAME = "IFRAME";
	public static String IMAGE = "IMAGE";
        public static String PIE = "PIE";
        public static String GAUGE = "GAUGE";
	public static String STATUS_LIGHT = "STATUS_LIGHT";
	public static String STREAMING_GRAPH = "STREAMING_GRAPH";
}
