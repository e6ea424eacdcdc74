/*
 * Outcome of an action: it either succeeded or it failed.
 */
package com.fenvetra.ee.controller.api.constants;

public enum ActionStatus
{
    SUCCESS,
    FAILURE
}
