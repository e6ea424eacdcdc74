/*
 * Turns a NameValueOperatorType into the text of its SQL comparison operator.
 */
package com.fenvetra.ee.controller.api.constants;

public final class NameValueOperatorTypeHelper
{
    private NameValueOperatorTypeHelper()
    {
    }

    /**
     * @return the SQL comparison operator of the type
     */
    public static String getValue(NameValueOperatorType type)
    {
        // A null type counts as EQ, so it yields "=" and never throws.
        if (type == null)
        {
            return "=";
        }
        switch (type)
        {
            case NOT_EQ:
                return "<>";
            case LIKE:
                return "LIKE";
            case EQ:
            default:
                return "=";
        }
    }
}
