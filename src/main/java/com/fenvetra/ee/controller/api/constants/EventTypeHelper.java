/*
 * Converts an EventType into a title-case display name and into the name of the event count
 * category it is counted under. getDisplayName builds its text from the constant name alone.
 * getCategory is a fixed switch that maps groups of constants onto EventTypeCategoryConstants
 * strings, and returns null both for null and for any type outside the listed groups. A new event
 * type that is not added to one of the case groups falls to the default branch and is not counted.
 */
package com.fenvetra.ee.controller.api.constants;

import java.util.Locale;

/**
 * Display names and event count categories of event types.
 */
public final class EventTypeHelper
{
    private EventTypeHelper()
    {
    }

    /**
     * "APPLICATION_CONFIG_CHANGE" becomes "Application Config Change".
     */
    public static String getDisplayName(EventType type)
    {
        // A null type yields an empty string, so display code never receives null.
        if (type == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // split drops trailing empty strings but keeps leading and doubled ones: "A__B" gives "A",
        // "", "B", and the empty check below skips the blank entry.
        for (String word : type.name().split("_"))
        {
            if (word.isEmpty())
            {
                continue;
            }
            // A space goes only between emitted words, so the result never starts or ends with
            // one.
            if (sb.length() > 0)
            {
                sb.append(' ');
            }
            // The first letter stays as written in the constant, and the rest is lowered with the
            // English locale so the result does not depend on the default locale; "DEADLOCK"
            // becomes "Deadlock".
            sb.append(word.charAt(0)).append(word.substring(1).toLowerCase(Locale.ENGLISH));
        }
        return sb.toString();
    }

    /**
     * @return the name of the event count category the type is counted in (one of
     *         EventTypeCategoryConstants), or null when the type is not counted
     */
    public static String getCategory(EventType type)
    {
        // A null type returns null, the same as a type that is not counted.
        if (type == null)
        {
            return null;
        }
        switch (type)
        {
            // All twelve policy types, covering open, close, cancel, continue and severity change
            // events, count as policy violations.
            case POLICY_OPEN_WARNING:
            case POLICY_OPEN_CRITICAL:
            case POLICY_CLOSE:
            case POLICY_CANCELLED:
            case POLICY_CLOSE_WARNING:
            case POLICY_CLOSE_CRITICAL:
            case POLICY_UPGRADED:
            case POLICY_DOWNGRADED:
            case POLICY_CANCELED_WARNING:
            case POLICY_CANCELED_CRITICAL:
            case POLICY_CONTINUES_WARNING:
            case POLICY_CONTINUES_CRITICAL:
                return EventTypeCategoryConstants.TOTAL_POLICY_VIOLATIONS;
            // The eight anomaly types match the policy types except for the continues variants and
            // the plain close and cancelled types.
            case ANOMALY_OPEN_WARNING:
            case ANOMALY_OPEN_CRITICAL:
            case ANOMALY_CLOSE_WARNING:
            case ANOMALY_CLOSE_CRITICAL:
            case ANOMALY_UPGRADED:
            case ANOMALY_DOWNGRADED:
            case ANOMALY_CANCELED_WARNING:
            case ANOMALY_CANCELED_CRITICAL:
                return EventTypeCategoryConstants.TOTAL_ANOMALIES;
            // Application errors and plain errors are counted together as error events.
            case APPLICATION_ERROR:
            case ERROR:
                return EventTypeCategoryConstants.ERROR_EVENTS;
            // Crashes, deadlocks, stalls, slowness, memory problems and SLA violations all count
            // as code problems.
            case APPLICATION_CRASH:
            case CLR_CRASH:
            case DEADLOCK:
            case STALL:
            case SLOW:
            case VERY_SLOW:
            case MEMORY:
            case MEMORY_LEAK_DIAGNOSTICS:
            case BT_SLA_VIOLATION:
                return EventTypeCategoryConstants.CODE_PROBLEMS;
            case APP_SERVER_RESTART:
            case APPLICATION_DEPLOYMENT:
            case APPLICATION_CONFIG_CHANGE:
            case DB_SERVER_PARAMTER_CHANGE:
            case DEV_MODE_CONFIG_UPDATE:
                return EventTypeCategoryConstants.APPLICATION_CHANGES;
            // Agent and controller limit and overflow events, together with EUM_INTERNAL_ERROR,
            // count as internal diagnostics rather than as error events.
            case APPDYNAMICS_DATA:
            case APPDYNAMICS_INTERNAL_DIAGNOSTICS:
            case AGENT_DIAGNOSTICS:
            case AGENT_METRIC_REG_LIMIT_REACHED:
            case AGENT_ADD_BLACKLIST_REG_LIMIT_REACHED:
            case AGENT_ASYNC_ADD_REG_LIMIT_REACHED:
            case AGENT_ERROR_ADD_REG_LIMIT_REACHED:
            case AGENT_METRIC_BLACKLIST_REG_LIMIT_REACHED:
            case CONTROLLER_EVENT_UPLOAD_LIMIT_REACHED:
            case CONTROLLER_METADATA_REGISTRATION_LIMIT_REACHED:
            case CONTROLLER_METRIC_DATA_BUFFER_OVERFLOW:
            case CONTROLLER_METRIC_REG_LIMIT_REACHED:
            case CONTROLLER_PSD_UPLOAD_LIMIT_REACHED:
            case CONTROLLER_RSD_UPLOAD_LIMIT_REACHED:
            case EUM_INTERNAL_ERROR:
                return EventTypeCategoryConstants.INTERNAL_DIAGNOSTICS;
            // Agent configuration errors, version mismatches and license events count as
            // configuration warnings.
            case AGENT_CONFIGURATION_ERROR:
            case CONTROLLER_AGENT_VERSION_INCOMPATIBILITY:
            case LICENSE:
            case APPDYNAMICS_CONFIGURATION_WARNINGS:
                return EventTypeCategoryConstants.CONFIGURATION_WARNINGS;
            // Disk space, resource pool limits, scaling and agent status events count as
            // infrastructure events.
            case DISK_SPACE:
            case RESOURCE_POOL_LIMIT:
            case AZURE_AUTO_SCALING:
            case AGENT_STATUS:
                return EventTypeCategoryConstants.INFRASTRUCTURE_EVENTS;
            case CUSTOM:
                return EventTypeCategoryConstants.CUSTOM_EVENTS;
            // Network events and high end-to-end latency are counted together.
            case NETWORK:
            case HIGH_END_TO_END_LATENCY:
                return EventTypeCategoryConstants.NETWORK_EVENTS;
            // Each of the seven discovery types, one for each kind of entity found, counts as a
            // discovery event.
            case APPLICATION_DISCOVERED:
            case TIER_DISCOVERED:
            case NODE_DISCOVERED:
            case MACHINE_DISCOVERED:
            case BT_DISCOVERED:
            case SERVICE_ENDPOINT_DISCOVERED:
            case BACKEND_DISCOVERED:
                return EventTypeCategoryConstants.DISCOVERY_EVENTS;
            // Any other type returns null and is not counted; this includes every EUM and mobile
            // event type except EUM_INTERNAL_ERROR, so MOBILE_NEW_CRASH_EVENT, for example,
            // returns null.
            default:
                return null;
        }
    }
}
