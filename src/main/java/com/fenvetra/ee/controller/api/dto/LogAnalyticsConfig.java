/*
 * Carries the log appender configurations, one array entry per logging framework, and renders them
 * as text. toString walks each entry, printing its framework name followed by its name/value
 * appender patterns.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class LogAnalyticsConfig implements SingularitySerializable {

	private static final long serialVersionUID = 1L;

	private ILogAppenderConfig[] logAppenderConfigs;

	public ILogAppenderConfig[] getLogAppenderConfigs() {
		return logAppenderConfigs;
	}

	public void setLogAppenderConfigs(ILogAppenderConfig[] configs) {
		this.logAppenderConfigs = configs;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("LogAnalyticsConfig: ");
		if (this.logAppenderConfigs == null) {
			sb.append("Configs Array Null");
			return sb.toString();
		}
		boolean configEmpty = true;
		for (ILogAppenderConfig logAppenderConfig : this.logAppenderConfigs) {
			// Every element must be an ALogAppenderConfig; the cast throws ClassCastException for
			// any other ILogAppenderConfig implementation.
			ALogAppenderConfig aLogAppenderConfig = (ALogAppenderConfig) logAppenderConfig;
			sb.append(logAppenderConfig.getFrameworkName()).append(": <");
			for (NameValuePair nvp : aLogAppenderConfig.getAppenderPatterns()) {
				sb.append("[").append(nvp.getName()).append(" -> ")
						.append(nvp.getValue()).append("]");
			}
			sb.append("> ");
			configEmpty = false;
		}
		// Only a zero-length array leaves this true; one log4j entry with pattern p mapped to v
		// yields "LogAnalyticsConfig: log4j: <[p -> v]> ".
		if (configEmpty) {
			sb.append("Config Empty");
		}
		return sb.toString();
	}
}
