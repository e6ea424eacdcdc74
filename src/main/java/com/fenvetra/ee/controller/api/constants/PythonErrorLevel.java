/*
 * Python error levels, listed from DEBUG up to CRITICAL.
 */
package com.fenvetra.ee.controller.api.constants;

public enum PythonErrorLevel
{
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    CRITICAL
}
