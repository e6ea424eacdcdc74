/*
 * Appender configuration for the log4j framework; it adds only its fixed framework name to
 * ALogAppenderConfig.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class Log4jAppenderConfig extends ALogAppenderConfig {

	private static final long serialVersionUID = 1L;
	
	private static final String FRAMEWORK_NAME = "log4j";

	/**
	 * LogAnalyticsConfig.toString prints this name before each config's patterns.
	 */
	@Override
	public String getFrameworkName() {
		return FRAMEWORK_NAME;
	}


}
