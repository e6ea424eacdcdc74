/*
 * Turns a ConditionOperator into display text: a symbol such as "<=" for plain comparisons, or a
 * word such as "above" for comparisons against a baseline. Both methods return an empty string for
 * null.
 */
package com.fenvetra.ee.controller.api.constants;

public final class ConditionOperatorHelper
{
    private ConditionOperatorHelper()
    {
    }

    public static String getDisplayName(ConditionOperator operator)
    {
        if (operator == null)
        {
            // A null operator yields an empty string instead of throwing, so the result can be
            // joined into text directly.
            return "";
        }
        switch (operator)
        {
            case LESS_THAN:
                return "<";
            case LESS_THAN_EQUALS:
                return "<=";
            case GREATER_THAN:
                return ">";
            case GREATER_THAN_EQUALS:
                return ">=";
            case EQUALS:
                return "=";
            case NOT_EQUALS:
                return "!=";
            // None of the six current constants reaches this branch; a constant added later would
            // fall back to its enum name.
            default:
                return operator.name();
        }
    }

    /**
     * Wording of the operator when the value is compared with a baseline.
     */
    public static String getDisplayNameForBaseline(ConditionOperator operator)
    {
        if (operator == null)
        {
            return "";
        }
        switch (operator)
        {
            // Strict and non-strict forms share one word, so LESS_THAN and LESS_THAN_EQUALS both
            // read "below" and the equality detail does not appear.
            case LESS_THAN:
            case LESS_THAN_EQUALS:
                return "below";
            case GREATER_THAN:
            case GREATER_THAN_EQUALS:
                return "above";
            case EQUALS:
                return "equal to";
            case NOT_EQUALS:
                return "different from";
            default:
                return operator.name();
        }
    }
}
