/*
 * Three-level severity: info, warning and critical.
 */
package com.fenvetra.ee.controller.api.constants;

public enum Severity
{
    INFO,
    WARNING,
    CRITICAL
}
