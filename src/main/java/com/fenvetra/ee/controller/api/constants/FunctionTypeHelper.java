/*
 * Turns a FunctionType into the lower-case label shown for it. A null type yields an empty label
 * instead of throwing.
 */
package com.fenvetra.ee.controller.api.constants;

public final class FunctionTypeHelper
{
    private FunctionTypeHelper()
    {
    }

    public static String getDisplayName(FunctionType type)
    {
        if (type == null)
        {
            return "";
        }
        switch (type)
        {
            case VALUE:
                return "value";
            case MIN:
                return "minimum value";
            case MAX:
                return "maximum value";
            case SUM:
                return "sum";
            case COUNT:
                return "count";
            case CURRENT:
                return "current value";
            case GROUP_COUNT:
                return "group count";
            case OCCURRENCES:
                return "occurrences";
            default:
                // Every current constant has its own case, so this only runs for a constant added
                // to FunctionType later.
                return type.name().toLowerCase();
        }
    }
}
