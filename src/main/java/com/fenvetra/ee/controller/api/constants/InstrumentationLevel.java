/*
 * Instrumentation level, either development or production.
 */
package com.fenvetra.ee.controller.api.constants;

public enum InstrumentationLevel
{
    DEVELOPMENT,
    PRODUCTION
}
