package com.fenvetra.ee.controller.api.constants;

/**
 * Keys by which events are correlated to other objects. The ordinal is stored, so new constants
 * go at the end.
 */
public enum EventCorrelationType
{
    INCIDENT_ID,
    PARENT_EVENT_ID,
    POLICY_ID,
    ACTION_ID,
    ACTION_EXECUTION_GUID,
    REQUEST_GUID,
    PARENT_RSD_ID,
    ADD_ID,
    OPERATION_ID,
    ADJUCATION_EVENT_ID,
    ADJUCATION_RSD_ID,
    CORRELATION_GUID
}
