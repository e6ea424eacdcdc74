/*
 * What triggers a launch: a schedule or an event.
 */
package com.fenvetra.ee.controller.api.constants;

public enum LauncherType
{
    SCHEDULE,
    EVENT
}
