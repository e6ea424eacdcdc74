/*
 * Log levels for template actions, from DEBUG up to ERROR.
 */
package com.fenvetra.ee.controller.api.constants;

public enum TemplateActionLogLevel
{
    DEBUG,
    INFO,
    WARN,
    ERROR
}
