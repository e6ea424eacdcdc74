/*
 * Declares the names of the event count categories as string constants, each equal to its own
 * field name. It also offers a case-sensitive check that a string is the name of an EventSubType
 * constant.
 */
package com.fenvetra.ee.controller.api.constants;

/**
 * Names of the event count categories (see EventTypeHelper.getCategory and EventSubType.getCategory).
 */
public final class EventTypeCategoryConstants
{
    /**
     * Each value repeats its field name exactly, so a category string equals the name of the
     * constant that holds it.
     */
    public static final String TOTAL_POLICY_VIOLATIONS = "TOTAL_POLICY_VIOLATIONS";
    public static final String OVERALL_POLICY_VIOLATIONS = "OVERALL_POLICY_VIOLATIONS";
    public static final String ERROR_EVENTS = "ERROR_EVENTS";
    public static final String TOTAL_ANOMALIES = "TOTAL_ANOMALIES";
    public static final String CODE_PROBLEMS = "CODE_PROBLEMS";
    public static final String APPLICATION_CHANGES = "APPLICATION_CHANGES";
    public static final String INTERNAL_DIAGNOSTICS = "INTERNAL_DIAGNOSTICS";
    public static final String CONFIGURATION_WARNINGS = "CONFIGURATION_WARNINGS";
    public static final String INFRASTRUCTURE_EVENTS = "INFRASTRUCTURE_EVENTS";
    public static final String CUSTOM_EVENTS = "CUSTOM_EVENTS";
    public static final String DISCOVERY_EVENTS = "DISCOVERY_EVENTS";
    public static final String NETWORK_EVENTS = "NETWORK_EVENTS";

    private EventTypeCategoryConstants()
    {
    }

    /**
     * @return true when the sub type names a constant of EventSubType (case sensitive)
     */
    public static boolean isValidSubType(String subType)
    {
        // Null and empty input return false before any scan.
        if (subType == null || subType.isEmpty())
        {
            return false;
        }
        // A scan over all constants, rather than valueOf, means an unknown name returns false
        // instead of throwing IllegalArgumentException; "error_events" in lower case does not
        // match.
        for (EventSubType type : EventSubType.values())
        {
            if (type.name().equals(subType))
            {
                return true;
            }
        }
        return false;
    }
}
