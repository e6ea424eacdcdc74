/*
 * Three constants: ALL and the two states REPORTING and NOT_REPORTING.
 */
package com.fenvetra.ee.controller.api.dto;

public enum LivenessStatus
{
    ALL,
    REPORTING,
    NOT_REPORTING;
}
