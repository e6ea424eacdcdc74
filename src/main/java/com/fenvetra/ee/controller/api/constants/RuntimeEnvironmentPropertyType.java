/*
 * Kinds of runtime environment property recorded for an agent, such as version or startup options.
 */
package com.fenvetra.ee.controller.api.constants;

public enum RuntimeEnvironmentPropertyType
{
    AGENT_VERSION,
    AGENT_RUNTIME,
    VM_STARTUP_OPTIONS,
    VM_SYSTEM_PROPERTIES,
    ENVIRONMENT_VARIABLES
}
