/*
 * Public-field record of a logging framework name, an appender within it, and that appender's
 * pattern.
 */
package com.appdynamics.ui.common.api.config;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiAppenderConfiguration {
    public String frameworkName;
    public String appenderName;
    public String appenderPattern;
}
