package com.fenvetra.ee.events;

/**
 * Messages (event summaries) of events created by the controller; the text is in EventMessageBundle.
 */
public enum EventMessage
{
    CONTROLLER_RSD_UPLOAD_LIMIT_REACHED,
    CONTROLLER_PSD_UPLOAD_LIMIT_REACHED,
    CONTROLLER_EVENT_UPLOAD_LIMIT_REACHED,
    CONTROLLER_METRIC_DATA_BUFFER_OVERFLOW,
    CONTROLLER_METRIC_REGISTRATION_LIMIT_REACHED,
    MACHINE_AGENT_RESET_SUCCEEDED
}
