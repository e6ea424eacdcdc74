package com.fenvetra.ee.util.string;

import java.util.ArrayList;
import java.util.List;

/**
 * Encodes arrays as one string of separated values (default separator ',').
 * The plain methods join and split; the safe methods escape the separator and '\' in the values
 * with '\', so any value survives a round trip.
 */
public final class ArrayEncoder
{
    public static final char DEFAULT_SEPARATOR = ',';
    private static final char ESCAPE = '\\';
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayEncoder()
    {
    }

    public static String stringArrayToString(String[] values)
    {
        return stringArrayToString(values, DEFAULT_SEPARATOR);
    }

    /**
     * @return the values joined with the separator, or null for a null array
     */
    public static String stringArrayToString(String[] values, char separator)
    {
        if (values == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                sb.append(separator);
            }
            if (values[i] != null)
            {
                sb.append(values[i]);
            }
        }
        return sb.toString();
    }

    public static String[] stringToStringArray(String value)
    {
        return stringToStringArray(value, DEFAULT_SEPARATOR);
    }

    /**
     * @return the trimmed values between separators; empty array for null or blank input
     */
    public static String[] stringToStringArray(String value, char separator)
    {
        if (value == null || value.trim().isEmpty())
        {
            return EMPTY_STRING_ARRAY;
        }
        List<String> result = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= value.length(); i++)
        {
            if (i == value.length() || value.charAt(i) == separator)
            {
                result.add(value.substring(start, i).trim());
                start = i + 1;
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * @return the values of a ',' separated string, or the default for null or blank input
     */
    public static String[] stringToStringArray(String value, String[] defaultValue)
    {
        if (value == null || value.trim().isEmpty())
        {
            return defaultValue;
        }
        return stringToStringArray(value, DEFAULT_SEPARATOR);
    }

    public static String safeStringArrayToString(String[] values)
    {
        return safeStringArrayToString(values, DEFAULT_SEPARATOR);
    }

    /**
     * @return the escaped values joined with ',', or null for a null collection
     */
    public static String safeStringArrayToString(java.util.Collection<String> values)
    {
        return values == null ? null : safeStringArrayToString(values.toArray(new String[values.size()]), DEFAULT_SEPARATOR);
    }

    /**
     * @return the escaped values joined with the separator, or null for a null array
     */
    public static String safeStringArrayToString(String[] values, char separator)
    {
        if (values == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                sb.append(separator);
            }
            String v = values[i];
            if (v == null)
            {
                continue;
            }
            for (int j = 0; j < v.length(); j++)
            {
                char c = v.charAt(j);
                if (c == separator || c == ESCAPE)
                {
                    sb.append(ESCAPE);
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String[] safeStringToStringArray(String value)
    {
        return safeStringToStringArray(value, DEFAULT_SEPARATOR);
    }

    /**
     * Reverse of safeStringArrayToString; empty array for null or empty input.
     */
    public static String[] safeStringToStringArray(String value, char separator)
    {
        if (value == null || value.isEmpty())
        {
            return EMPTY_STRING_ARRAY;
        }
        List<String> result = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == ESCAPE && i + 1 < value.length())
            {
                current.append(value.charAt(++i));
            }
            else if (c == separator)
            {
                result.add(current.toString());
                current.setLength(0);
            }
            else
            {
                current.append(c);
            }
        }
        result.add(current.toString());
        return result.toArray(new String[result.size()]);
    }

    /**
     * @return the numbers joined with ',', or null for a null array
     */
    public static String integerArrayToString(int[] values)
    {
        if (values == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            if (i > 0)
            {
                sb.append(DEFAULT_SEPARATOR);
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    /**
     * @return the numbers of a ',' separated string; empty array for null or blank input
     * @throws NumberFormatException when a value is not a number
     */
    public static int[] stringToIntegerArray(String value)
    {
        String[] parts = stringToStringArray(value, DEFAULT_SEPARATOR);
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
        {
            result[i] = Integer.parseInt(parts[i]);
        }
        return result;
    }
}
