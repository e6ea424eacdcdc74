/*
 * States of an app agent operation, from pending and running to final outcomes.
 */
package com.fenvetra.ee.controller.api.constants;

public enum AppAgentOperationStatus
{
    PENDING,
    IN_PROGRESS,
    SUCCESSFUL,
    FAILED,
    TIMEDOUT,
    CANCELLED,
    MARKED_AS_CANCELLED,
    MARKED_AS_TIMEDOUT
}
