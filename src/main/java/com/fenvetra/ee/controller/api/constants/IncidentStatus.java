/*
 * States of an incident: open, resolved or cancelled.
 */
package com.fenvetra.ee.controller.api.constants;

public enum IncidentStatus
{
    OPEN,
    RESOLVED,
    CANCELLED
}
