package com.fenvetra.ee.util.string;

import com.fenvetra.ee.util.spi.IStringTokenizer;

import java.util.Arrays;
import java.util.Collection;
import java.util.StringTokenizer;

public final class StringOperations
{
    private StringOperations()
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
    public static boolean isEmptyAfterTrim(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Null safe, case insensitive equality; two nulls are equal.
     */
    public static boolean eqIgnoresCase(String s1, String s2)
    {
        return s1 == null ? s2 == null : s1.equalsIgnoreCase(s2);
    }

    public static long safeParseLong(String s, long defaultValue)
    {
        if (s == null)
        {
            return defaultValue;
        }
        try
        {
            return Long.parseLong(s.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public static int safeParseInteger(String s, int defaultValue)
    {
        if (s == null)
        {
            return defaultValue;
        }
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * @return true or false for "true" / "false" (any case), the default for anything else
     */
    public static boolean safeParseBoolean(String s, boolean defaultValue)
    {
        if (s == null)
        {
            return defaultValue;
        }
        String trimmed = s.trim();
        if ("true".equalsIgnoreCase(trimmed))
        {
            return true;
        }
        if ("false".equalsIgnoreCase(trimmed))
        {
            return false;
        }
        return defaultValue;
    }

    /**
     * Joins the string values of the elements with ","; null gives "".
     */
    public static String convertToCommaSeparateString(Collection<?> values)
    {
        if (values == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values)
        {
            if (sb.length() > 0)
            {
                sb.append(',');
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public static String convertToCommaSeparateString(Object[] values)
    {
        return values == null ? "" : convertToCommaSeparateString(Arrays.asList(values));
    }

    public static IStringTokenizer createStringTokenizer(String s, String delimiters)
    {
        final StringTokenizer tokenizer = new StringTokenizer(s, delimiters);
        return new IStringTokenizer()
        {
            @Override
            public boolean hasMoreElements()
            {
                return tokenizer.hasMoreElements();
            }

            @Override
            public boolean hasMoreTokens()
            {
                return tokenizer.hasMoreTokens();
            }

            @Override
            public String nextToken()
            {
                return tokenizer.nextToken();
            }

            @Override
            public int countTokens()
            {
                return tokenizer.countTokens();
            }
        };
    }
}
