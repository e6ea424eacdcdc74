package com.fenvetra.ee.util;

public final class StringUtil
{
    private StringUtil()
    {
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s)
    {
        return !isEmpty(s);
    }

    /**
     * @return true for null, empty or whitespace only strings
     */
    public static boolean isBlank(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * @return true when some element of the array is blank (see isBlank)
     */
    public static boolean isAnyElementBlank(String[] values)
    {
        if (values == null)
        {
            return false;
        }
        for (String value : values)
        {
            if (isBlank(value))
            {
                return true;
            }
        }
        return false;
    }
}
