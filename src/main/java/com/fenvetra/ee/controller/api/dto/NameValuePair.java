package com.fenvetra.ee.controller.api.dto;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Map;
import java.util.TreeMap;

public class NameValuePair extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    public static final NameValuePair[] EMPTY_NAME_VALUE_PAIR_ARRAY = new NameValuePair[0];

    private String name;
    private String value;

    public NameValuePair()
    {
    }

    public NameValuePair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Any other value is kept in its String form; null stays null.
     */
    public NameValuePair(String name, Object value)
    {
        this(name, value == null ? null : String.valueOf(value));
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Copies name and value into target. Id and version are not copied, so target stays new.
     */
    public void deepCopy(NameValuePair target)
    {
        target.setName(this.name);
        target.setValue(this.value);
    }

    /**
     * Cuts the value to at most maxValueLength characters.
     */
    public void truncateTo(int maxValueLength)
    {
        value = truncate(value, maxValueLength);
    }

    /**
     * Cuts the name and the value to at most the given numbers of characters.
     */
    public void truncateTo(int maxNameLength, int maxValueLength)
    {
        name = truncate(name, maxNameLength);
        value = truncate(value, maxValueLength);
    }

    private static String truncate(String text, int maxLength)
    {
        if (text == null || text.length() <= maxLength)
        {
            return text;
        }
        return text.substring(0, maxLength);
    }

    /**
     * First pair whose name equals the given name, or null when there is none or pairs is null.
     */
    public static NameValuePair getByName(NameValuePair[] pairs, String name)
    {
        if (pairs == null)
        {
            return null;
        }
        for (NameValuePair pair : pairs)
        {
            if (pair != null && pair.getName() != null && pair.getName().equals(name))
            {
                return pair;
            }
        }
        return null;
    }

    public static NameValuePair getByName(Collection<? extends NameValuePair> pairs, String name)
    {
        if (pairs == null)
        {
            return null;
        }
        return getByName(pairs.toArray(new NameValuePair[pairs.size()]), name);
    }

    /**
     * Value of the first pair with the given name; null when there is no such pair.
     */
    public static String safeGetValueByName(NameValuePair[] pairs, String name)
    {
        NameValuePair pair = getByName(pairs, name);
        return pair == null ? null : pair.getValue();
    }

    /**
     * Name to value, in array order; a later pair with the same name wins. A null array gives an
     * empty map.
     */
    public static Map<String, String> convertNameValuePairsToMap(NameValuePair[] pairs)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (pairs != null)
        {
            for (NameValuePair pair : pairs)
            {
                if (pair != null)
                {
                    map.put(pair.getName(), pair.getValue());
                }
            }
        }
        return map;
    }

    /**
     * One pair per map entry, in the map's iteration order. A null map gives an empty array.
     */
    public static NameValuePair[] convertMap(Map<String, String> map)
    {
        if (map == null)
        {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        NameValuePair[] pairs = new NameValuePair[map.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            pairs[i++] = new NameValuePair(entry.getKey(), entry.getValue());
        }
        return pairs;
    }

    /**
     * "name=value" items joined by commas. A null array gives an empty string.
     */
    public static String convertNVPToCSV(NameValuePair[] pairs)
    {
        StringBuilder sb = new StringBuilder();
        if (pairs != null)
        {
            for (NameValuePair pair : pairs)
            {
                if (sb.length() > 0)
                {
                    sb.append(',');
                }
                sb.append(pair == null ? null : pair.getName() + "=" + pair.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * A new array sorted by name; null names come first. A null array gives an empty array.
     */
    public static NameValuePair[] orderNameValuePairs(NameValuePair[] pairs)
    {
        if (pairs == null)
        {
            return EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
        NameValuePair[] ordered = Arrays.copyOf(pairs, pairs.length);
        Arrays.sort(ordered, Comparator.nullsFirst(Comparator.comparing(NameValuePair::getName,
                Comparator.nullsFirst(Comparator.<String>naturalOrder()))));
        return ordered;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NameValuePair that = (NameValuePair) o;
        return (name == null ? that.name == null : name.equals(that.name))
                && (value == null ? that.value == null : value.equals(that.value));
    }

    @Override
    public int hashCode()
    {
        return calculateHashCode(name, value);
    }

    @Override
    public String toString()
    {
        return name + "=" + value;
    }

    /**
     * Name to value, sorted by name, so two arrays holding the same pairs in any order give equal
     * maps. Null names are skipped; a later pair with the same name wins. A null array gives an
     * empty map.
     */
    public static Map<String, String> convertNameValuePairsToOrderedMap(NameValuePair[] pairs)
    {
        Map<String, String> map = new TreeMap<String, String>();
        if (pairs != null)
        {
            for (NameValuePair pair : pairs)
            {
                if (pair != null && pair.getName() != null)
                {
                    map.put(pair.getName(), pair.getValue());
                }
            }
        }
        return map;
    }
}
