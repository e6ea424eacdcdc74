/*
 * Lists the runbook threshold kinds; only a percentage kind exists.
 */
package com.fenvetra.ee.controller.api.dto;

public enum RunbookThresholdType
{
    PERCENTAGE;
}
