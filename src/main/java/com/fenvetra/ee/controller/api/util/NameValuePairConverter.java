/*
 * Encodes an array of name/value pairs into one string and decodes it back, either as pairs or as
 * an ordered map. Encoding writes name, name/value separator and value for each pair, with the
 * pair separator between pairs. Any separator or backslash inside a name or value is prefixed with
 * a backslash. Both public parsers share one parse pass, which splits on unescaped pair separators
 * and on the first unescaped name/value separator of each entry. The separators are fixed per
 * instance, so a string must be decoded by a converter built with the same separators used to
 * encode it.
 */
package com.fenvetra.ee.controller.api.util;

import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores name/value pairs as one string: "name=value" entries separated by the pair separator.
 * The separators and the escape character in names and values are escaped with '\'.
 */
public class NameValuePairConverter
{
    /**
     * Shared instance that uses ',' between pairs and '=' between name and value.
     */
    public static final NameValuePairConverter DEFAULT_CONVERTER = new NameValuePairConverter();

    private static final char ESCAPE = '\\';

    private final char pairSeparator;
    private final char nameValueSeparator;

    public NameValuePairConverter()
    {
        this(',', '=');
    }

    public NameValuePairConverter(char pairSeparator, char nameValueSeparator)
    {
        this.pairSeparator = pairSeparator;
        this.nameValueSeparator = nameValueSeparator;
    }

    /**
     * @return the encoded pairs, or null for a null array
     */
    public String convertToStringFormat(NameValuePair[] pairs)
    {
        if (pairs == null)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i++)
        {
            // The separator is appended before the null check, so a null pair leaves an empty
            // entry: for example [a=1, null, b=2] gives "a=1,,b=2", and parse drops that empty
            // entry.
            if (i > 0)
            {
                sb.append(pairSeparator);
            }
            NameValuePair pair = pairs[i];
            if (pair == null)
            {
                continue;
            }
            // A null name or value writes nothing, so it decodes as an empty string: a value of
            // null gives "a=", which decodes back to "".
            escape(sb, pair.getName());
            sb.append(nameValueSeparator);
            escape(sb, pair.getValue());
        }
        return sb.toString();
    }

    /**
     * @return the decoded pairs; empty for null or empty input
     */
    public NameValuePair[] parseNameValuePairs(String value)
    {
        List<String[]> entries = parse(value);
        // The value is null when an entry had no name/value separator; for example "flag" decodes
        // to name "flag" with a null value.
        NameValuePair[] result = new NameValuePair[entries.size()];
        for (int i = 0; i < result.length; i++)
        {
            NameValuePair pair = new NameValuePair();
            pair.setName(entries.get(i)[0]);
            pair.setValue(entries.get(i)[1]);
            result[i] = pair;
        }
        return result;
    }

    /**
     * @return name to value of the decoded pairs, in stored order; empty for null or empty input
     */
    public Map<String, String> parseNameValuePairsAsMap(String value)
    {
        Map<String, String> result = new LinkedHashMap<>();
        for (String[] entry : parse(value))
        {
            // With duplicate names the last value wins, and the name keeps the position of its
            // first occurrence.
            result.put(entry[0], entry[1]);
        }
        return result;
    }

    private void escape(StringBuilder sb, String s)
    {
        if (s == null)
        {
            return;
        }
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == pairSeparator || c == nameValueSeparator || c == ESCAPE)
            {
                sb.append(ESCAPE);
            }
            sb.append(c);
        }
    }

    private List<String[]> parse(String value)
    {
        List<String[]> result = new ArrayList<>();
        if (value == null || value.isEmpty())
        {
            return result;
        }
        StringBuilder name = new StringBuilder();
        StringBuilder current = name;
        StringBuilder val = null;
        // Runs one step past the end, so the last entry is emitted by the same branch that handles
        // a pair separator.
        for (int i = 0; i <= value.length(); i++)
        {
            if (i == value.length() || value.charAt(i) == pairSeparator)
            {
                // Drops an entry with an empty name and no value, such as the gap in ",,". An
                // entry like "=x" is kept with an empty name.
                if (name.length() > 0 || val != null)
                {
                    result.add(new String[] {name.toString(), val == null ? null : val.toString()});
                }
                // Starting new builders, instead of clearing the old ones, keeps the strings
                // already added to the result intact.
                name = new StringBuilder();
                current = name;
                val = null;
                continue;
            }
            char c = value.charAt(i);
            // An escaped character is copied literally, so an escaped separator never splits. A
            // trailing backslash with nothing after it is kept as an ordinary character.
            if (c == ESCAPE && i + 1 < value.length())
            {
                current.append(value.charAt(++i));
            }
            else if (c == nameValueSeparator && val == null)
            {
                // Only the first unescaped name/value separator starts the value, so later ones
                // stay in it: "a=b=c" gives name "a" and value "b=c".
                val = new StringBuilder();
                current = val;
            }
            else
            {
                current.append(c);
            }
        }
        return result;
    }
}
