/*
 * Maps a ConditionUnitType to the phrase shown after a threshold value, such as "% of the
 * baseline".
 */
package com.fenvetra.ee.controller.api.constants;

public final class ConditionUnitTypeHelper
{
    private ConditionUnitTypeHelper()
    {
    }

    public static String getDisplayName(ConditionUnitType type)
    {
        if (type == null)
        {
            return "";
        }
        switch (type)
        {
            // Absolute thresholds carry no unit phrase, so ABSOLUTE gives the same empty string as
            // null.
            case ABSOLUTE:
                return "";
            case BASELINE_STANDARD_DEVIATION:
                return "standard deviation(s) of the baseline";
            case BASELINE_PERCENTAGE:
                return "% of the baseline";
            case BASELINE_PERCENTILE:
                return "percentile of the baseline";
            case BASELINE_VALUE:
                return "baseline value";
            case PARENT_ENTITY_PERCENTAGE:
                return "% of the parent entity";
            // A constant not listed here falls back to its enum name.
            default:
                return type.name();
        }
    }
}
