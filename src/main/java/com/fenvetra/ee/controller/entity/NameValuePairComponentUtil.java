package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;

/**
 * Utility methods for converting between lists and arrays of NameValuePair DTOs and collections of NameValuePair
 * subclass components.
 */
public class NameValuePairComponentUtil {
    /** The value set for the {@link NameValuePair} objects resulting from doing toDTO on embedded {@link List<String>} (which support a single-value of string only) */
    private static final String EMPTY_STRING = "";

    /** Max length of name database column */
    protected static final int MAX_NAME_DB_COLUMN_SIZE = 255;
    /** Max length of value database column */
    protected static final int MAX_VALUE_DB_COLUMN_SIZE = 5000;

    /**
     * A null or empty array clears the list. Otherwise only names are kept and values are dropped.
     * Order and duplicate names are preserved.
     */
    public static void fromDTOs(List<String> entries, NameValuePair[] dtos) {
        if (dtos == null || dtos.length == 0) {
            if (!entries.isEmpty()) {
                entries.clear();
            }
            return;
        }

        // Canonicalize the input; if the entries already match it,
        // return before pulling over the new set
        canonicalizeAsList(dtos);
        // If the input already matches, the list is left untouched, so an unchanged input produces
        // no change to the collection.
        if (equals(entries, dtos))
        {
            return;
        }

        // Pull over the new set of NameValuePairs
        entries.clear();

        for (NameValuePair dto : dtos) {
            if (dto != null) {
                entries.add(dto.getName());
            }
        }
    }

    /**
     * Each name is paired with an empty-string value. An empty list returns the shared empty
     * array, not a new one.
     */
    public static NameValuePair[] toDTOs(List<String> entries) {
        NameValuePair[] dtos;
        if (entries.isEmpty()) {
            dtos = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
        } else {
            dtos = new NameValuePair[entries.size()];
            int ii = 0;
            for (String entry : entries) {
                dtos[ii] = new NameValuePair(entry, EMPTY_STRING);
                ii++;
            }
        }
        return dtos;
    }

    /**
     * A null or empty array clears the map. For duplicate names, the last pair in the array wins.
     */
    public static void fromDTOs(SortedMap<String, String> entries, NameValuePair[] dtos) {
        if (dtos == null || dtos.length == 0) {
            if (!entries.isEmpty()) {
                entries.clear();
            }
            return;
        }

        // Canonicalize the input; if the entries already match it,
        // return before pulling over the new set
        canonicalizeAsSortedMap(dtos);
        // This comparison is only meaningful when the map orders its keys naturally, as the array
        // is sorted that way.
        if (equals(entries, dtos))
        {
            return;
        }

        // Pull over the new set of NameValuePairs
        entries.clear();

        for (NameValuePair dto : dtos) {
            if (dto != null) {
                // Null values are stored as given. Entries with null names were already nulled
                // out.
                entries.put(dto.getName(), dto.getValue());
            }
        }
    }

    public static NameValuePair[] toDTOs(SortedMap<String, String> entries) {
        NameValuePair[] dtos;
        if (entries.isEmpty()) {
            dtos = NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
        } else {
            dtos = new NameValuePair[entries.size()];
            int ii = 0;
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                dtos[ii] = new NameValuePair(entry.getKey(), entry.getValue());
                ii++;
            }
        }
        return dtos;
    }

    /**
     * Canonicalize {@link NameValuePair} array as needed by {@link List} entries.
     *  This only does truncate obvious oversized values and null-out null names.
     * @param nameValuePairDTOs An array of {@link NameValuePair} objects.
     */
    public static void canonicalizeAsList(NameValuePair[] nameValuePairDTOs) {
        if (nameValuePairDTOs == null) return;

        truncateOversizedValues(nameValuePairDTOs);

        nullOutNullNames(nameValuePairDTOs);
    }

    private static void truncateOversizedValues(NameValuePair[] nameValuePairDTOs) {
        for (NameValuePair dto : nameValuePairDTOs) {
            if (dto != null) {
                dto.truncateTo(MAX_VALUE_DB_COLUMN_SIZE);
            }
        }
    }

    /**
     * Canonicalize {@link NameValuePair} array as needed by {@link SortedMap} entries.
     * This truncates obvious oversized names and values, null-out null and duplicate names and then sort the elements of
     * the array.
     * @param nameValuePairDTOs An array of {@link NameValuePair} objects.
     */
    public static void canonicalizeAsSortedMap(NameValuePair[] nameValuePairDTOs) {
        if (nameValuePairDTOs == null) return;

        truncateOversizedNamesAndValues(nameValuePairDTOs);

        nullOutNullNames(nameValuePairDTOs);

        nullOutDuplicateNames(nameValuePairDTOs);

        // Null elements sort first. The equality checks and the copy loop both skip them.
        Arrays.sort(nameValuePairDTOs, NVP_COMPARATOR_NULL_FIRST_ASC);
    }

    private static void truncateOversizedNamesAndValues(NameValuePair[] nameValuePairDTOs) {
        for (NameValuePair dto : nameValuePairDTOs) {
            if (dto != null) {
                dto.truncateTo(MAX_NAME_DB_COLUMN_SIZE, MAX_VALUE_DB_COLUMN_SIZE);
            }
        }
    }

    private static void nullOutNullNames(NameValuePair[] nameValuePairDTOs) {
        for (int ii = 0; ii < nameValuePairDTOs.length; ii++) {
            if (nameValuePairDTOs[ii] != null && nameValuePairDTOs[ii].getName() == null) {
                nameValuePairDTOs[ii] = null;
            }
        }
    }

    /**
     * Example: names [a, b, a] become [null, b, a]. The later "a" survives, and the array length
     * never changes.
     */
    private static void nullOutDuplicateNames(NameValuePair[] nameValuePairDTOs) {
        // Later entries with the same name replace earlier ones
        Map<String, Integer> knownNameValuePairs = new HashMap<String, Integer>();
        for (int ii = 0; ii < nameValuePairDTOs.length; ii++) {
            if (nameValuePairDTOs[ii] != null) {
                // put returns the index of the earlier element with the same name, if any.
                Integer knownNameValuePairIndex = knownNameValuePairs.put(nameValuePairDTOs[ii].getName(), ii);
                if (knownNameValuePairIndex != null) {
                    nameValuePairDTOs[knownNameValuePairIndex] = null;
                }
            }
        }
    }

    /** Comparator which sorts elements in ascending natural order. Null NVPs and null names (interpreted as less-than non-null NVP / name) */
    private static final Comparator<NameValuePair> NVP_COMPARATOR_NULL_FIRST_ASC = new Comparator<NameValuePair>() {
        @Override
        public int compare(NameValuePair nvp1, NameValuePair nvp2) {
            return (nvp1 == null) ?
                    ((nvp2 == null) ? 0 : -1 ) :
                    (nvp2 == null) ?
                            1 :
                            (nvp1.getName() == null) ?
                                    ((nvp2.getName() == null) ? 0 : -1) :
                                    (nvp2.getName() == null) ?
                                            1 :
                                            nvp1.getName().compareTo(nvp2.getName());
        }
    };

    /**
     * A null entry matches only a null DTO. The value of the DTO is ignored.
     */
    public static boolean equals(String entry, NameValuePair dto) {
        boolean result;
        if (entry == null) {
            result = dto == null;
        } else {
            result = dto != null && Objects.equals(entry, dto.getName());
        }
        return result;
    }

    /**
     * Null DTOs are skipped and the rest are matched in order. An array holding only nulls is
     * still treated as non-empty here, so it never equals an empty list.
     */
    public static boolean equals(List<String> entries, NameValuePair[] dtos) {
        if (entries.isEmpty() != (dtos == null || dtos.length == 0)) {
            return false;

        } else if ((entries.isEmpty()) && (dtos == null || dtos.length == 0)) {
            return true;
        }

        Iterator<String> entryIterator = entries.iterator();
        for (NameValuePair dto : dtos) {
            if (dto == null) {
                continue;
            }

            if (!entryIterator.hasNext()) {
                return false;
            }

            String entry = entryIterator.next();
            if (!equals(entry, dto)) {
                return false;
            }
        }

        // Leftover entries mean the list is longer than the array.
        return !entryIterator.hasNext();
    }

    /**
     * Both key and value must match, each compared null-safely.
     */
    public static boolean equals(Map.Entry<String, String> entry, NameValuePair dto) {
        boolean result;
        if (entry == null) {
            result = dto == null;
        } else {
            result = dto != null && Objects.equals(entry.getKey(), dto.getName()) && Objects.equals(entry.getValue(), dto.getValue());
        }
        return result;
    }

    public static boolean equals(SortedMap<String, String> entries, NameValuePair[] dtos) {
        if (entries.isEmpty() != (dtos == null || dtos.length == 0)) {
            return false;

        } else if ((entries.isEmpty()) && (dtos == null || dtos.length == 0)) {
            return true;
        }

        Iterator<Map.Entry<String, String>> entryIterator = entries.entrySet().iterator();
        for (NameValuePair dto : dtos) {
            if (dto == null) {
                continue;
            }

            if (!entryIterator.hasNext()) {
                return false;
            }

            Map.Entry<String, String> entry = entryIterator.next();
            if (!equals(entry, dto)) {
                return false;
            }
        }

        return !entryIterator.hasNext();
    }
}
