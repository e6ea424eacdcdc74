/*
 * States of a machine instance, from registered through stopped, plus not responding.
 */
package com.fenvetra.ee.controller.api.constants;

public enum MachineInstanceStatus
{
    REGISTERED,
    INITIALIZING,
    INITIALIZED,
    STARTING,
    STARTED,
    STOPPING,
    STOPPED,
    NOT_RESPONDING
}
